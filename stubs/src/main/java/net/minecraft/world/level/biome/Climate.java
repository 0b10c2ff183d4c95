// Stand-in for Minecraft's Climate: quantized climate points and the sampler that reads them; not the game's code.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;

/**
 * Turns density values into six-part climate points scaled by ten thousand, and measures how far
 * two points lie apart.
 */
public final class Climate {
    private static final float QUANTIZATION = 10000.0F;

    private Climate() {
    }

    /**
     * Rounds to the nearest value, while the game truncates toward zero: 0.12345 gives 1235 here
     * but 1234 there.
     */
    public static long quantizeCoord(float coord) {
        return Math.round(coord * QUANTIZATION);
    }

    public static float unquantizeCoord(long coord) {
        return coord / QUANTIZATION;
    }

    /** The sampler of a generator without noises: every climate value is 0. */
    public static Sampler empty() {
        DensityFunction zero = DensityFunctions.constant(0.0);
        // The game's empty sampler also carries a spawn-target list; this one holds only the six
        // functions.
        return new Sampler(zero, zero, zero, zero, zero, zero);
    }

    /** A climate as six quantized values. */
    public record TargetPoint(long temperature, long humidity, long continentalness, long erosion, long depth, long weirdness) {
        private static final List<String> FIELDS = List.of("temperature", "humidity", "continentalness", "erosion", "depth", "weirdness");

        /** Written as an object of the six values, unquantized. */
        public static final Codec<TargetPoint> CODEC = new Codec<>() {
            @Override
            public <T> T encode(DynamicOps<T> ops, TargetPoint input) {
                long[] values = {input.temperature, input.humidity, input.continentalness, input.erosion, input.depth, input.weirdness};
                Map<String, T> fields = new LinkedHashMap<>();
                for (int i = 0; i < values.length; i++) {
                    fields.put(FIELDS.get(i), ops.createNumeric(values[i] / (double) QUANTIZATION));
                }
                return ops.createMap(fields);
            }

            @Override
            public <T> TargetPoint decode(DynamicOps<T> ops, T input) {
                long[] v = FIELDS.stream().mapToLong(name -> quantizeCoord(ops.getNumber(input, name).floatValue())).toArray();
                return new TargetPoint(v[0], v[1], v[2], v[3], v[4], v[5]);
            }
        };

        public long distanceSquared(TargetPoint other) {
            return square(this.temperature - other.temperature) + square(this.humidity - other.humidity)
                    + square(this.continentalness - other.continentalness) + square(this.erosion - other.erosion)
                    + square(this.depth - other.depth) + square(this.weirdness - other.weirdness);
        }

        private static long square(long value) {
            return value * value;
        }
    }

    public record Sampler(DensityFunction temperature, DensityFunction humidity, DensityFunction continentalness,
            DensityFunction erosion, DensityFunction depth, DensityFunction weirdness) {
        public TargetPoint sample(int blockX, int blockY, int blockZ) {
            DensityFunction.FunctionContext context = new DensityFunction.SinglePointContext(blockX, blockY, blockZ);
            return new TargetPoint(
                    quantizeCoord((float) this.temperature.compute(context)),
                    quantizeCoord((float) this.humidity.compute(context)),
                    quantizeCoord((float) this.continentalness.compute(context)),
                    quantizeCoord((float) this.erosion.compute(context)),
                    quantizeCoord((float) this.depth.compute(context)),
                    quantizeCoord((float) this.weirdness.compute(context)));
        }
    }
}
