// Stand-in for Minecraft's FixedBiomeSource: one biome everywhere; not the game's code.
package net.minecraft.world.level.biome;

import java.util.Set;

import net.minecraft.core.Holder;

public final class FixedBiomeSource extends BiomeSource {
    private final Holder<Biome> biome;

    public FixedBiomeSource(Holder<Biome> biome) {
        super(Set.of(biome));
        this.biome = biome;
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        return this.biome;
    }
}
