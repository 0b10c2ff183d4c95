// Stand-in for Minecraft's NormalNoise: the stand-in's own seeded octave gradient noise; not the game's code.
package net.minecraft.world.level.levelgen.synth;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;

import it.unimi.dsi.fastutil.doubles.DoubleArrayList;
import it.unimi.dsi.fastutil.doubles.DoubleList;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Octave i runs at frequency 2^(firstOctave + i) with weight amplitudes[i] / 2^i; the weighted sum is divided by
 * the total weight and stretched so that values mostly fall within -1..1.
 */
public final class NormalNoise {
    private static final double SPREAD = 2.5;

    private final long[] seeds;
    private final double[] frequencies;
    private final double[] weights;
    private final double scale;

    private NormalNoise(long[] seeds, double[] frequencies, double[] weights, double scale) {
        this.seeds = seeds;
        this.frequencies = frequencies;
        this.weights = weights;
        this.scale = scale;
    }

    /**
     * Values differ from Minecraft's for the same seed and parameters. Minecraft sums two Perlin
     * octave noises, the second sampled at slightly scaled coordinates, drawn from its own random
     * source. So terrain read through this stub does not match the game's.
     */
    public static NormalNoise create(long seed, NoiseParameters parameters) {
        int octaves = parameters.amplitudes().size();
        long[] seeds = new long[octaves];
        double[] frequencies = new double[octaves];
        double[] weights = new double[octaves];
        double total = 0.0;
        for (int i = 0; i < octaves; i++) {
            seeds[i] = mix(seed + (i + 1) * 0x9E3779B97F4A7C15L);
            frequencies[i] = Math.pow(2.0, parameters.firstOctave() + i);
            weights[i] = Math.scalb(parameters.amplitudes().getDouble(i), -i);
            total += Math.abs(weights[i]);
        }
        return new NormalNoise(seeds, frequencies, weights, total > 0.0 ? SPREAD / total : 0.0);
    }

    public double getValue(double x, double y, double z) {
        double sum = 0.0;
        for (int i = 0; i < this.seeds.length; i++) {
            if (this.weights[i] != 0.0) {
                double f = this.frequencies[i];
                sum += this.weights[i] * gradientNoise(this.seeds[i], x * f, y * f, z * f);
            }
        }
        return sum * this.scale;
    }

    /** Gradient noise on the unit lattice: pseudo-random gradients at the corners, blended with a smooth fade. */
    private static double gradientNoise(long seed, double x, double y, double z) {
        int x0 = (int) Math.floor(x);
        int y0 = (int) Math.floor(y);
        int z0 = (int) Math.floor(z);
        double fx = x - x0;
        double fy = y - y0;
        double fz = z - z0;
        double u = fade(fx);
        double v = fade(fy);
        double w = fade(fz);
        double result = 0.0;
        for (int corner = 0; corner < 8; corner++) {
            int cx = corner & 1;
            int cy = corner >> 1 & 1;
            int cz = corner >> 2;
            double weight = (cx == 1 ? u : 1 - u) * (cy == 1 ? v : 1 - v) * (cz == 1 ? w : 1 - w);
            long h = mix(seed ^ (x0 + cx) * 0x9E3779B97F4A7C15L ^ (y0 + cy) * 0xC2B2AE3D27D4EB4FL ^ (z0 + cz) * 0x165667B19E3779F9L);
            double gx = (h & 0xFFFF) / 32768.0 - 1.0;
            double gy = (h >>> 16 & 0xFFFF) / 32768.0 - 1.0;
            double gz = (h >>> 32 & 0xFFFF) / 32768.0 - 1.0;
            result += weight * (gx * (fx - cx) + gy * (fy - cy) + gz * (fz - cz));
        }
        return result;
    }

    private static double fade(double t) {
        return t * t * t * (t * (t * 6 - 15) + 10);
    }

    private static long mix(long h) {
        h = (h ^ h >>> 33) * 0xFF51AFD7ED558CCDL;
        h = (h ^ h >>> 33) * 0xC4CEB9FE1A85EC53L;
        return h ^ h >>> 33;
    }

    public record NoiseParameters(int firstOctave, DoubleList amplitudes) {
        public static final Codec<NoiseParameters> DIRECT_CODEC = new Codec<>() {
            @Override
            public <T> T encode(DynamicOps<T> ops, NoiseParameters input) {
                Map<String, T> fields = new LinkedHashMap<>();
                fields.put("firstOctave", ops.createNumeric(input.firstOctave()));
                fields.put("amplitudes", ops.createList(input.amplitudes().doubleStream().mapToObj(ops::createNumeric).toList()));
                return ops.createMap(fields);
            }

            @Override
            public <T> NoiseParameters decode(DynamicOps<T> ops, T input) {
                List<T> amplitudes = ops.getList(ops.getField(input, "amplitudes"));
                if (amplitudes == null) {
                    throw new IllegalArgumentException("Not a list: amplitudes");
                }
                DoubleArrayList values = new DoubleArrayList();
                for (T amplitude : amplitudes) {
                    values.add(ops.getNumberValue(amplitude).doubleValue());
                }
                return new NoiseParameters(ops.getNumber(input, "firstOctave").intValue(), values);
            }
        };
    }
}
