/*
 * Lists the climate noise layers that can be shown, each with a lookup id, a display label and a
 * value range; all six use -1 to 1.
 */
package net.draravex.seedviewer.client.worldgen;

import java.util.Optional;

public enum NoiseMapType {
    TEMPERATURE("temperature", "Temperature", -1.0F, 1.0F),
    HUMIDITY("humidity", "Humidity / Vegetation", -1.0F, 1.0F),
    CONTINENTALNESS("continentalness", "Continentalness", -1.0F, 1.0F),
    EROSION("erosion", "Erosion", -1.0F, 1.0F),
    WEIRDNESS("weirdness", "Weirdness", -1.0F, 1.0F),
    PEAKS_AND_VALLEYS("peaks_and_valleys", "Peaks and Valleys", -1.0F, 1.0F);

    private final String modeId;
    private final String displayName;
    private final float min;
    private final float max;

    NoiseMapType(String modeId, String displayName, float min, float max) {
        this.modeId = modeId;
        this.displayName = displayName;
        this.min = min;
        this.max = max;
    }

    public String modeId() {
        return modeId;
    }

    public String displayName() {
        return displayName;
    }

    public float min() {
        return min;
    }

    public float max() {
        return max;
    }

    /**
     * Linear scan with exact, case-sensitive matching. An unknown id, or a null one (equals(null)
     * is false), gives an empty Optional.
     */
    public static Optional<NoiseMapType> fromModeId(String modeId) {
        for (NoiseMapType type : values()) {
            if (type.modeId.equals(modeId)) {
                return Optional.of(type);
            }
        }
        return Optional.empty();
    }
}
