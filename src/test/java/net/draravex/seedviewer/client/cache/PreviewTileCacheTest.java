/*
 * Exercises PreviewTileCache's least-recently-used eviction and its generation counter, which
 * invalidation moves on so that late writes are refused. It also checks which sampling qualities
 * share cache keys and how a biome PreviewCacheEntry maps sample indices through its palette. The
 * helpers key and scalar build full-tile keys and entries and are reused by the derivation tests.
 */
package net.draravex.seedviewer.client.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.draravex.seedviewer.client.tile.BiomeSample;
import net.draravex.seedviewer.client.tile.SamplingQuality;
import net.draravex.seedviewer.client.tile.TileKey;

import org.junit.jupiter.api.Test;

class PreviewTileCacheTest {
    /**
     * One tile holds TILE_PIXELS squared samples, the array length every entry here is built with.
     */
    private static final int SAMPLES = TileKey.TILE_PIXELS * TileKey.TILE_PIXELS;

    static PreviewCacheKey key(int tileX, int tileZ, int spacing) {
        // Only tile position and spacing vary; dimension, height 64, layer, HIGH quality and the
        // two trailing strings are fixed, so keys built from equal arguments match.
        return PreviewCacheKey.from(new TileKey("minecraft:overworld", tileX, tileZ, 64, spacing, "biome", SamplingQuality.HIGH), "world", "worldgen");
    }

    static PreviewCacheEntry scalar(PreviewCacheKey key, int seed) {
        int[] colors = new int[SAMPLES];
        float[] values = new float[SAMPLES];
        for (int i = 0; i < SAMPLES; i++) {
            // Colours and values encode both the tile seed and the sample index, so a read shows
            // which tile and sample it came from; for seed 2, sample 5 has colour 2000005 and
            // value about 2.00005.
            colors[i] = seed * 1_000_000 + i;
            values[i] = seed + i / 100_000.0F;
        }
        return PreviewCacheEntry.scalar(key, colors, values);
    }

    @Test
    void evictsTheLeastRecentlyUsedEntry() {
        // A capacity of 2 means the third entry forces one out.
        PreviewTileCache cache = new PreviewTileCache(2);
        // Each write quotes the generation it was started under, and putIfGeneration stores the
        // entry only if that generation still matches.
        long generation = cache.generation();
        cache.putIfGeneration(generation, scalar(key(0, 0, 1), 0));
        cache.putIfGeneration(generation, scalar(key(1, 0, 1), 1));
        // Reading tile 0 makes tile 1 the eldest, so the third put drops tile 1.
        assertNotNull(cache.get(key(0, 0, 1)));
        cache.putIfGeneration(generation, scalar(key(2, 0, 1), 2));

        assertNotNull(cache.get(key(0, 0, 1)));
        assertNull(cache.get(key(1, 0, 1)));
        assertNotNull(cache.get(key(2, 0, 1)));
    }

    @Test
    void invalidateEmptiesTheCacheAndRefusesWorkFromTheOldGeneration() {
        PreviewTileCache cache = new PreviewTileCache(8);
        long before = cache.generation();
        cache.putIfGeneration(before, scalar(key(0, 0, 1), 0));

        // Invalidation clears the entries and also moves the generation on, so work begun before
        // it is refused.
        cache.invalidate();

        assertNull(cache.get(key(0, 0, 1)));
        assertFalse(cache.isCurrentGeneration(before));
        assertFalse(cache.putIfGeneration(before, scalar(key(1, 0, 1), 1)));
        assertNull(cache.get(key(1, 0, 1)));
        // Reading the generation again after invalidating gives a value that is accepted.
        assertTrue(cache.putIfGeneration(cache.generation(), scalar(key(1, 0, 1), 1)));
        assertNotNull(cache.get(key(1, 0, 1)));
    }

    @Test
    void qualitiesWithOneStrideShareEntries() {
        PreviewTileCache cache = new PreviewTileCache(8);
        PreviewCacheEntry entry = scalar(key(0, 0, 1), 0);
        cache.putIfGeneration(cache.generation(), entry);
        TileKey ultra = new TileKey("minecraft:overworld", 0, 0, 64, 1, "biome", SamplingQuality.ULTRA);
        TileKey balanced = new TileKey("minecraft:overworld", 0, 0, 64, 1, "biome", SamplingQuality.BALANCED);

        // ULTRA at spacing 1 resolves to the same cache key as the HIGH entry, so that very object
        // comes back, while BALANCED maps to a different key.
        assertSame(entry, cache.get(PreviewCacheKey.from(ultra, "world", "worldgen")));
        assertNull(cache.get(PreviewCacheKey.from(balanced, "world", "worldgen")));
    }

    @Test
    void biomeEntryReadsItsPaletteAndFallsBackPastIt() {
        BiomeSample plains = new BiomeSample("minecraft:plains", "Plains");
        short[] indices = new short[SAMPLES];
        indices[1] = 1;
        // Every index defaults to 0 (plains) except sample 1, which points past the one-entry
        // palette.
        PreviewCacheEntry entry = PreviewCacheEntry.biome(key(0, 0, 1), new BiomeSample[] {plains}, new int[] {0xFF00FF00}, indices);

        assertEquals(0xFF00FF00, entry.colorAt(0));
        assertSame(plains, entry.sampleAt(0));
        // Index 1 is past the palette: no colour, an unknown biome.
        assertEquals(0, entry.colorAt(1));
        assertSame(BiomeSample.UNKNOWN, entry.sampleAt(1));
        // A biome entry has no scalar values, and indices outside 0..SAMPLES-1 give a null sample
        // and colour 0 instead of throwing.
        assertNull(entry.scalarAt(0));
        assertNull(entry.sampleAt(SAMPLES));
        assertEquals(0, entry.colorAt(-1));
    }
}
