/*
 * Turns a scalar noise value into an opaque colour for a noise map type. The value is first
 * normalised to 0–1 using the type's min and max, then read from a multi-stop gradient. Each type
 * may have its own gradient; types without one use the purple default.
 */
package net.draravex.seedviewer.client.render;

import java.util.EnumMap;
import java.util.Map;

import net.draravex.seedviewer.client.util.ARGB;
import net.draravex.seedviewer.client.worldgen.NoiseMapType;

public final class ScalarColorProvider {
    /**
     * Gradient for any NoiseMapType with no entry in GRADIENTS.
     */
    private static final ScalarGradient DEFAULT_GRADIENT = ScalarGradient.of(
            hex(0x2D1454),
            hex(0x8E52BE),
            hex(0xFAF6FF)
    );

    private static final Map<NoiseMapType, ScalarGradient> GRADIENTS = createGradients();

    /**
     * Example: a type with range −1 to 1 and value 0.5 normalises to 0.75 before the gradient
     * lookup.
     */
    public int colorFor(NoiseMapType type, float value) {
        ScalarGradient gradient = GRADIENTS.getOrDefault(type, DEFAULT_GRADIENT);
        return gradient.colorAt(normalize(type, value));
    }

    private static Map<NoiseMapType, ScalarGradient> createGradients() {
        EnumMap<NoiseMapType, ScalarGradient> gradients = new EnumMap<>(NoiseMapType.class);
        gradients.put(NoiseMapType.HUMIDITY, ScalarGradient.of(
                hex(0x5D431D),
                hex(0xB29457),
                hex(0x2B4625)
        ));
        gradients.put(NoiseMapType.CONTINENTALNESS, ScalarGradient.of(
                hex(0x4075B0),
                hex(0xECDDAA),
                hex(0x659D4D),
                hex(0x447641)
        ));
        gradients.put(NoiseMapType.EROSION, ScalarGradient.of(
                hex(0x5F5449),
                hex(0xAFA193),
                hex(0xFCF3EA)
        ));
        gradients.put(NoiseMapType.WEIRDNESS, ScalarGradient.of(
                hex(0xFF6D00),
                hex(0x240046),
                hex(0x9D4EDD)
        ));
        gradients.put(NoiseMapType.TEMPERATURE, ScalarGradient.of(
                hex(0x94B1FF),
                hex(0xE3E7FF),
                hex(0xFFF5F6),
                hex(0xFFE6D0),
                hex(0xFFA64D),
                hex(0xFF8200),
                hex(0xFF2E00)
        ));
        // Uses the same stops as EROSION.
        gradients.put(NoiseMapType.PEAKS_AND_VALLEYS, ScalarGradient.of(
                hex(0x5F5449),
                hex(0xAFA193),
                hex(0xFCF3EA)
        ));
        return gradients;
    }

    /**
     * Non-finite values and empty or inverted ranges map to the midpoint 0.5. Values outside the
     * range clamp to the end colours.
     */
    private static float normalize(NoiseMapType type, float value) {
        if (!Float.isFinite(value)) {
            return 0.5F;
        }

        float span = type.max() - type.min();
        if (span <= 0.0F) {
            return 0.5F;
        }

        return clamp((value - type.min()) / span);
    }

    /**
     * Blends each RGB channel separately and forces alpha to 255; the inputs' alpha is ignored.
     */
    private static int lerpColor(int from, int to, float amount) {
        amount = clamp(amount);
        int red = lerp((from >> 16) & 0xFF, (to >> 16) & 0xFF, amount);
        int green = lerp((from >> 8) & 0xFF, (to >> 8) & 0xFF, amount);
        int blue = lerp(from & 0xFF, to & 0xFF, amount);
        return ARGB.color(255, red, green, blue);
    }

    private static int lerp(int from, int to, float amount) {
        // Rounds to the nearest channel value, so 0→255 at 0.5 gives 128.
        return Math.round(from + (to - from) * amount);
    }

    /**
     * Adds full alpha to a 0xRRGGBB literal.
     */
    private static int hex(int rgb) {
        return ARGB.color(255, (rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
    }

    private static float clamp(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    private record ScalarGradient(int[] colors) {
        /**
         * Copies the varargs array, so later changes to the caller's array do not affect the
         * gradient.
         */
        private static ScalarGradient of(int... colors) {
            if (colors.length == 0) {
                throw new IllegalArgumentException("Scalar gradients need at least one color");
            }

            return new ScalarGradient(colors.clone());
        }

        /**
         * Stops are spaced evenly over 0–1. With 3 stops and position 0.75, scaled is 1.5, so the
         * result blends stops 1 and 2 at 0.5. At position 1.0, scaled is 2, and the min caps the
         * index at 1 with amount 1, which returns the last stop exactly.
         */
        private int colorAt(float position) {
            position = clamp(position);
            if (this.colors.length == 1) {
                return this.colors[0];
            }

            float scaled = position * (this.colors.length - 1);
            int index = Math.min(this.colors.length - 2, (int) Math.floor(scaled));
            return lerpColor(this.colors[index], this.colors[index + 1], scaled - index);
        }
    }
}
