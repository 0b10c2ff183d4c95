package net.draravex.seedviewer.client.cache;

import net.draravex.seedviewer.client.tile.BiomeSample;

import org.jetbrains.annotations.Nullable;

/**
 * One sampled tile: either palette indices into a biome palette with its colours, or a colour and
 * a raw noise value per sample. The factories keep the arrays they are given; progressive
 * snapshots hand in arrays that are still being filled.
 */
public final class PreviewCacheEntry {
    /**
     * These shared empty arrays mark the kind an entry is not. isBiome only tests whether indices
     * is non-empty.
     */
    private static final BiomeSample[] NO_PALETTE = new BiomeSample[0];
    private static final short[] NO_INDICES = new short[0];
    private static final int[] NO_COLORS = new int[0];
    private static final float[] NO_VALUES = new float[0];

    private final PreviewCacheKey key;
    private final BiomeSample[] palette;
    private final int[] paletteColors;
    private final short[] indices;
    private final int[] colors;
    private final float[] values;

    private PreviewCacheEntry(PreviewCacheKey key, BiomeSample[] palette, int[] paletteColors, short[] indices, int[] colors, float[] values) {
        this.key = key;
        this.palette = palette;
        this.paletteColors = paletteColors;
        this.indices = indices;
        this.colors = colors;
        this.values = values;
    }

    public static PreviewCacheEntry biome(PreviewCacheKey key, BiomeSample[] palette, int[] paletteColors, short[] indices) {
        return new PreviewCacheEntry(key, palette, paletteColors, indices, NO_COLORS, NO_VALUES);
    }

    public static PreviewCacheEntry scalar(PreviewCacheKey key, int[] colors, float[] values) {
        return new PreviewCacheEntry(key, NO_PALETTE, NO_COLORS, NO_INDICES, colors, values);
    }

    public PreviewCacheKey key() {
        return this.key;
    }

    public int sampleCount() {
        // Counts whichever array this entry's kind fills.
        return this.isBiome() ? this.indices.length : this.colors.length;
    }

    /**
     * Returns 0 (transparent) for an index outside the tile, or a palette index that a live
     * snapshot's palette copy does not hold yet.
     */
    public int colorAt(int sampleIndex) {
        if (sampleIndex < 0 || sampleIndex >= this.sampleCount()) {
            return 0;
        }
        if (!this.isBiome()) {
            return this.colors[sampleIndex];
        }
        // Read unsigned, so a palette can use indices up to 65535.
        int paletteIndex = Short.toUnsignedInt(this.indices[sampleIndex]);
        return paletteIndex < this.paletteColors.length ? this.paletteColors[paletteIndex] : 0;
    }

    public short[] biomeIndices() {
        return this.indices;
    }

    public BiomeSample[] biomePalette() {
        return this.palette;
    }

    /**
     * These return the held arrays themselves, so writing to them changes the entry.
     */
    int[] colors() {
        return this.colors;
    }

    float[] values() {
        return this.values;
    }

    int[] paletteColors() {
        return this.paletteColors;
    }

    /**
     * A biome entry built with no indices reads as scalar.
     */
    boolean isBiome() {
        return this.indices.length > 0;
    }

    public @Nullable BiomeSample sampleAt(int sampleIndex) {
        if (!this.isBiome() || sampleIndex < 0 || sampleIndex >= this.indices.length) {
            return null;
        }
        int paletteIndex = Short.toUnsignedInt(this.indices[sampleIndex]);
        // An index past the palette gives UNKNOWN. Null means a scalar entry or a sample outside
        // the tile.
        return paletteIndex < this.palette.length ? this.palette[paletteIndex] : BiomeSample.UNKNOWN;
    }

    public @Nullable Float scalarAt(int sampleIndex) {
        // Always null for a biome entry, whose values array is empty.
        return sampleIndex >= 0 && sampleIndex < this.values.length ? this.values[sampleIndex] : null;
    }
}
