// Stand-in for Minecraft's MultiNoiseBiomeSource: the biome whose climate point is nearest the sampled climate; not the game's code.
package net.minecraft.world.level.biome;

import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;

public final class MultiNoiseBiomeSource extends BiomeSource {
    private final List<? extends Holder<Biome>> biomes;

    /** Every biome must have a climate point. */
    public MultiNoiseBiomeSource(List<? extends Holder<Biome>> biomes) {
        super(Set.copyOf(biomes));
        this.biomes = List.copyOf(biomes);
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        Climate.TargetPoint point = sampler.sample(QuartPos.toBlock(quartX), QuartPos.toBlock(quartY), QuartPos.toBlock(quartZ));
        Holder<Biome> nearest = null;
        long nearestDistance = Long.MAX_VALUE;
        for (Holder<Biome> biome : this.biomes) {
            long distance = biome.value().climate().distanceSquared(point);
            if (distance < nearestDistance) {
                nearest = biome;
                nearestDistance = distance;
            }
        }
        return nearest;
    }
}
