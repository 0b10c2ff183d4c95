/*
 * Dims the map to highlight selected biomes. A sample keeps its colour when its biome is selected,
 * and is turned to grey otherwise.
 */
package net.draravex.seedviewer.client.render;

import java.util.Set;

import net.draravex.seedviewer.client.cache.PreviewCacheEntry;
import net.draravex.seedviewer.client.tile.BiomeSample;

public final class BiomeSelectionFilter {
    private BiomeSelectionFilter() {
    }

    /**
     * Returns the cached colour untouched when nothing is selected, when the index is outside the
     * biome index array, or when the entry has no palette.
     */
    public static int colorAt(PreviewCacheEntry entry, int sampleIndex, Set<String> selectedBiomeIds) {
        int color = entry.colorAt(sampleIndex);
        if (selectedBiomeIds.isEmpty() || sampleIndex < 0 || sampleIndex >= entry.biomeIndices().length || entry.biomePalette().length == 0) {
            return color;
        }

        // Indices are read as unsigned shorts, covering 0–65535. An index past the palette maps to
        // UNKNOWN, which is greyed unless its key is itself selected.
        int paletteIndex = Short.toUnsignedInt(entry.biomeIndices()[sampleIndex]);
        BiomeSample sample = paletteIndex < entry.biomePalette().length ? entry.biomePalette()[paletteIndex] : BiomeSample.UNKNOWN;
        return selectedBiomeIds.contains(sample.registryKey()) ? color : grayscale(color);
    }

    private static int grayscale(int color) {
        int alpha = (color >>> 24) & 0xFF;
        int red = (color >>> 16) & 0xFF;
        int green = (color >>> 8) & 0xFF;
        int blue = color & 0xFF;
        // Integer luminance with weights summing to 100; alpha is kept. Example: (200, 100, 50)
        // gives (6000 + 5900 + 550) / 100 = 124.
        int gray = (red * 30 + green * 59 + blue * 11) / 100;
        return (alpha << 24) | (gray << 16) | (gray << 8) | gray;
    }
}
