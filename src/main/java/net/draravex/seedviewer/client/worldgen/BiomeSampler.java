/*
 * Looks up the noise biome at a block position from a biome source and climate sampler. These are
 * given directly or taken from a server level's chunk generator and random state.
 */
package net.draravex.seedviewer.client.worldgen;

import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

public final class BiomeSampler {
    private final BiomeSource biomeSource;
    private final Climate.Sampler climateSampler;

    public BiomeSampler(ServerLevel level) {
        this(
                level.getChunkSource().getGenerator().getBiomeSource(),
                level.getChunkSource().randomState().sampler()
        );
    }

    public BiomeSampler(BiomeSource biomeSource, Climate.Sampler climateSampler) {
        this.biomeSource = biomeSource;
        this.climateSampler = climateSampler;
    }

    /**
     * Coordinates drop to the 4-block quart grid before lookup, so blocks 8 to 11 share one biome
     * cell and block -1 maps to quart -1.
     */
    public Holder<Biome> sample(int blockX, int blockY, int blockZ) {
        return biomeSource.getNoiseBiome(
                QuartPos.fromBlock(blockX),
                QuartPos.fromBlock(blockY),
                QuartPos.fromBlock(blockZ),
                climateSampler
        );
    }
}
