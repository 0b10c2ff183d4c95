/*
 * Lists the user-facing preview quality levels. Each pairs a label, a samples-per-screen-pixel
 * factor and the SamplingQuality whose pixel stride the samplers use. `configured` picks the
 * constant whose name matches the config's default quality.
 */
package net.draravex.seedviewer.client.tile;

import net.draravex.seedviewer.Config;

public enum PreviewQuality {
    PERFORMANCE("Performance", 0.25, SamplingQuality.PERFORMANCE),
    BALANCED("Balanced", 1.0, SamplingQuality.BALANCED),
    HIGH("High", 2.0, SamplingQuality.HIGH),
    ULTRA("Ultra", 4.0, SamplingQuality.ULTRA),
    /**
     * The factor doubles from BALANCED (1.0) up to MAX (8.0). PERFORMANCE uses 0.25.
     */
    MAX("Max", 8.0, SamplingQuality.MAX);

    private final String displayName;
    private final double samplesPerScreenPixel;
    private final SamplingQuality samplingQuality;

    PreviewQuality(String displayName, double samplesPerScreenPixel, SamplingQuality samplingQuality) {
        this.displayName = displayName;
        this.samplesPerScreenPixel = samplesPerScreenPixel;
        this.samplingQuality = samplingQuality;
    }

    public String displayName() {
        return this.displayName;
    }

    public double samplesPerScreenPixel() {
        return this.samplesPerScreenPixel;
    }

    public SamplingQuality samplingQuality() {
        return this.samplingQuality;
    }

    public static PreviewQuality configured() {
        // Matches by name alone. valueOf throws IllegalArgumentException if the configured value's
        // name has no constant here.
        return PreviewQuality.valueOf(Config.defaultPreviewQuality().name());
    }
}
