/*
 * Evaluates the level's noise router density functions at a block position for a chosen
 * NoiseMapType. Each thread gets its own PointSampler with a reusable mutable context, so points
 * are sampled without per-call allocation and threads never share a context. Temperature,
 * humidity, continentalness and erosion are read at the exact block. Weirdness is read at the
 * quart-aligned position and rounded through climate quantization. Peaks and valleys is derived
 * from the clamped weirdness.
 */
package net.draravex.seedviewer.client.worldgen;

import net.minecraft.core.QuartPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.NoiseRouterData;
import net.minecraft.world.level.levelgen.RandomState;

public final class NoiseSampler {
    private final NoiseRouter noiseRouter;
    private final ThreadLocal<PointSampler> pointSamplers = ThreadLocal.withInitial(PointSampler::new);

    public NoiseSampler(ServerLevel level) {
        RandomState randomState = level.getChunkSource().randomState();
        this.noiseRouter = randomState.router();
    }

    public NoiseSampler(RandomState randomState) {
        this.noiseRouter = randomState.router();
    }

    /**
     * The returned sampler mutates its context on each call, so it should stay on the thread that
     * obtained it.
     */
    public PointSampler pointSampler() {
        return pointSamplers.get();
    }

    public final class PointSampler {
        private final MutableDensityContext context = new MutableDensityContext();

        public float sample(NoiseMapType type, int blockX, int blockY, int blockZ) {
            context.set(blockX, blockY, blockZ);
            return switch (type) {
                case TEMPERATURE -> density(noiseRouter.temperature(), context);
                case HUMIDITY -> density(noiseRouter.vegetation(), context);
                case CONTINENTALNESS -> density(noiseRouter.continents(), context);
                case EROSION -> density(noiseRouter.erosion(), context);
                // rawWeirdness overwrites the context set above with quart-aligned coordinates.
                case WEIRDNESS -> rawWeirdness(blockX, blockY, blockZ, context);
                case PEAKS_AND_VALLEYS -> NoiseRouterData.peaksAndValleys(
                        clamp(rawWeirdness(blockX, blockY, blockZ, context))
                );
            };
        }
    }

    private static final class MutableDensityContext implements DensityFunction.FunctionContext {
        private int blockX;
        private int blockY;
        private int blockZ;

        void set(int blockX, int blockY, int blockZ) {
            this.blockX = blockX;
            this.blockY = blockY;
            this.blockZ = blockZ;
        }

        @Override
        public int blockX() {
            return blockX;
        }

        @Override
        public int blockY() {
            return blockY;
        }

        @Override
        public int blockZ() {
            return blockZ;
        }
    }

    private static float climateValue(long quantizedValue) {
        return Climate.unquantizeCoord(quantizedValue);
    }

    private static float density(DensityFunction function, DensityFunction.FunctionContext context) {
        return (float) function.compute(context);
    }

    /**
     * Snapping rounds each coordinate down to a multiple of 4 (10 to 8, -3 to -4). Quantizing and
     * unquantizing rounds the ridges value to the precision of the climate parameters.
     */
    private float rawWeirdness(int blockX, int blockY, int blockZ, MutableDensityContext context) {
        context.set(
                QuartPos.toBlock(QuartPos.fromBlock(blockX)),
                QuartPos.toBlock(QuartPos.fromBlock(blockY)),
                QuartPos.toBlock(QuartPos.fromBlock(blockZ))
        );
        return climateValue(Climate.quantizeCoord(density(noiseRouter.ridges(), context)));
    }

    /**
     * Keeps peaksAndValleys input in [-1, 1]; for example 1.2 becomes 1.0.
     */
    private static float clamp(float value) {
        return Math.max(-1.0F, Math.min(1.0F, value));
    }
}
