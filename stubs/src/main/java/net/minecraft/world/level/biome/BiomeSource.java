// Stand-in for Minecraft's BiomeSource (which biome lies at a quart position); not the game's code.
package net.minecraft.world.level.biome;

import java.util.Set;

import net.minecraft.core.Holder;

public abstract class BiomeSource {
    private final Set<Holder<Biome>> possibleBiomes;

    protected BiomeSource(Set<Holder<Biome>> possibleBiomes) {
        this.possibleBiomes = possibleBiomes;
    }

    public abstract Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler);

    public Set<Holder<Biome>> possibleBiomes() {
        return this.possibleBiomes;
    }
}
