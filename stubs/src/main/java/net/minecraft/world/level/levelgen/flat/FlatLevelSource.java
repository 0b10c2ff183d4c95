// Stand-in for Minecraft's FlatLevelSource: a flat world of one biome, not noise-based; not the game's code.
package net.minecraft.world.level.levelgen.flat;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;

public final class FlatLevelSource extends ChunkGenerator {
    public FlatLevelSource(Holder<Biome> biome) {
        super(new FixedBiomeSource(biome));
    }
}
