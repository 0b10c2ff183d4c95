package net.draravex.seedviewer.client.cache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.draravex.seedviewer.client.tile.BiomeSample;
import net.draravex.seedviewer.client.tile.SamplingQuality;
import net.draravex.seedviewer.client.tile.TileKey;

import org.jetbrains.annotations.Nullable;

/**
 * Builds a full-detail tile at spacing S from the four cached full-detail tiles at spacing S/2 that
 * cover it. Parent sample (x, z) lies on the same block as sample (2x mod 256, 2z mod 256) of child
 * (2 * tileX + x / 128, 2 * tileZ + z / 128), so taking every second child sample is exact.
 */
public final class PreviewTileDerivation {
    private static final int SIZE = TileKey.TILE_PIXELS;
    private static final int HALF = SIZE / 2;

    private PreviewTileDerivation() {
    }

    /**
     * Only stride-1 keys at an even spacing of at least 2 can be derived, and only while all four
     * children are cached.
     */
    public static boolean canDerive(PreviewTileCache cache, PreviewCacheKey key) {
        if (!derivable(key)) {
            return false;
        }
        // Bit 0 of child is the x offset and bit 1 the z offset. That is the same order x / HALF +
        // (z / HALF) * 2 uses to read them.
        for (int child = 0; child < 4; child++) {
            if (cache.get(childKey(key, child & 1, child >> 1)) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null when a child has left the cache since canDerive, or the children are not all of
     * one kind.
     */
    public static @Nullable PreviewCacheEntry derive(PreviewTileCache cache, PreviewCacheKey key) {
        if (!derivable(key)) {
            return null;
        }
        PreviewCacheEntry[] children = new PreviewCacheEntry[4];
        for (int child = 0; child < 4; child++) {
            children[child] = cache.get(childKey(key, child & 1, child >> 1));
            // Child 0 is compared with itself. A later child of the other kind stops the
            // derivation.
            if (children[child] == null || children[child].isBiome() != children[0].isBiome()) {
                return null;
            }
        }
        return children[0].isBiome() ? deriveBiome(key, children) : deriveScalar(key, children);
    }

    private static boolean derivable(PreviewCacheKey key) {
        // Only the HIGH cache id qualifies, and an odd spacing has no exact half.
        return SamplingQuality.HIGH.cacheId().equals(key.qualityId()) && key.sampleSpacing() >= 2 && key.sampleSpacing() % 2 == 0;
    }

    private static PreviewCacheKey childKey(PreviewCacheKey key, int dx, int dz) {
        // Child tiles sit at twice the parent's coordinates plus the offset. Parent tileX -3 has
        // children -6 and -5, so negative tiles work too.
        return new PreviewCacheKey(key.worldIdentity(), key.worldgenIdentity(), key.dimensionId(), key.layerId(),
                key.sampleY(), key.sampleSpacing() / 2, key.qualityId(), key.tileX() * 2 + dx, key.tileZ() * 2 + dz);
    }

    private static PreviewCacheEntry deriveScalar(PreviewCacheKey key, PreviewCacheEntry[] children) {
        int[] colors = new int[SIZE * SIZE];
        float[] values = new float[SIZE * SIZE];
        for (int z = 0; z < SIZE; z++) {
            for (int x = 0; x < SIZE; x++) {
                PreviewCacheEntry child = children[x / HALF + (z / HALF) * 2];
                int childIndex = childIndex(x, z);
                colors[x + z * SIZE] = child.colors()[childIndex];
                values[x + z * SIZE] = child.values()[childIndex];
            }
        }
        return PreviewCacheEntry.scalar(key, colors, values);
    }

    /**
     * The children's palettes merge into one, each sample once, keeping the colour it had where it
     * was first met.
     */
    private static PreviewCacheEntry deriveBiome(PreviewCacheKey key, PreviewCacheEntry[] children) {
        List<BiomeSample> palette = new ArrayList<>();
        List<Integer> paletteColors = new ArrayList<>();
        Map<BiomeSample, Integer> parentIndices = new HashMap<>();
        int[][] remaps = new int[4][];
        for (int child = 0; child < 4; child++) {
            // One extra slot past each child palette takes every out-of-range index after the
            // clamp below. A value of -1 marks a child index not yet mapped.
            remaps[child] = new int[children[child].biomePalette().length + 1];
            Arrays.fill(remaps[child], -1);
        }

        short[] indices = new short[SIZE * SIZE];
        for (int z = 0; z < SIZE; z++) {
            for (int x = 0; x < SIZE; x++) {
                int child = x / HALF + (z / HALF) * 2;
                PreviewCacheEntry entry = children[child];
                int childPaletteIndex = Math.min(Short.toUnsignedInt(entry.biomeIndices()[childIndex(x, z)]), entry.biomePalette().length);
                int parentIndex = remaps[child][childPaletteIndex];
                if (parentIndex < 0) {
                    boolean known = childPaletteIndex < entry.biomePalette().length;
                    BiomeSample sample = known ? entry.biomePalette()[childPaletteIndex] : BiomeSample.UNKNOWN;
                    Integer existing = parentIndices.get(sample);
                    if (existing == null) {
                        existing = palette.size();
                        parentIndices.put(sample, existing);
                        palette.add(sample);
                        // An unknown sample gets colour 0, which draws transparent, as in colorAt.
                        paletteColors.add(known ? entry.paletteColors()[childPaletteIndex] : 0);
                    }
                    parentIndex = existing;
                    remaps[child][childPaletteIndex] = parentIndex;
                }
                // A 256-sample tile has at most 65536 samples, so at most 65536 palette entries.
                // The largest index, 65535, comes back through the unsigned read.
                indices[x + z * SIZE] = (short) parentIndex;
            }
        }
        return PreviewCacheEntry.biome(key, palette.toArray(BiomeSample[]::new),
                paletteColors.stream().mapToInt(Integer::intValue).toArray(), indices);
    }

    private static int childIndex(int x, int z) {
        // Each parent sample takes every second child sample. For example, x = 130, z = 5 falls in
        // child 1 at index 4 + 10 * 256 = 2564, which is child sample (4, 10).
        return (x % HALF) * 2 + (z % HALF) * 2 * SIZE;
    }
}
