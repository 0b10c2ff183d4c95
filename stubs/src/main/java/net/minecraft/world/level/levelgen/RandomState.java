// Stand-in for Minecraft's RandomState: the noise router with seeded noises bound for one world seed; not the game's code.
package net.minecraft.world.level.levelgen;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderGetter;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public final class RandomState {
    private final NoiseRouter router;
    private final Climate.Sampler sampler;

    private RandomState(NoiseRouter router) {
        this.router = router;
        this.sampler = new Climate.Sampler(router.temperature(), router.vegetation(), router.continents(),
                router.erosion(), router.depth(), router.ridges());
    }

    /** Each noise named in the router gets one instance, seeded from the world seed and the noise's id. */
    public static RandomState create(NoiseGeneratorSettings settings, HolderGetter<NormalNoise.NoiseParameters> noises, long seed) {
        Map<ResourceKey<NormalNoise.NoiseParameters>, NormalNoise> instances = new HashMap<>();
        // Minecraft derives each noise's seed through its positional random factory instead, so
        // seeds differ from the game's.
        return new RandomState(settings.noiseRouter().mapAll(function -> function instanceof DensityFunctions.Noise noise
                ? noise.bind(instances.computeIfAbsent(noise.noise(), key -> NormalNoise.create(
                        seed * 31 + key.identifier().toString().hashCode(),
                        noises.get(key).orElseThrow(() -> new IllegalArgumentException("Unknown noise " + key.identifier())).value())))
                : function));
    }

    public NoiseRouter router() {
        return this.router;
    }

    public Climate.Sampler sampler() {
        return this.sampler;
    }
}
