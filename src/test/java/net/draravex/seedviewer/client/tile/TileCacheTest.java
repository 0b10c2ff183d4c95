/*
 * Tests TileCache lookups from block coordinates, and its eviction. A lookup tries a list of
 * sample spacings in order and reads the first tile that is ready for the block's position at that
 * spacing. Eviction drops the least recently touched tiles outside a protected set. Entries go in
 * either as ready, with a texture, or as awaiting upload, with only the cache entry.
 */
package net.draravex.seedviewer.client.tile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Set;

import net.draravex.seedviewer.client.cache.PreviewCacheEntry;
import net.draravex.seedviewer.client.cache.PreviewCacheKey;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class TileCacheTest {
    private static final int SIZE = TileKey.TILE_PIXELS;

    private static TileKey key(int tileX, int tileZ, int spacing, SamplingQuality quality) {
        return new TileKey("minecraft:overworld", tileX, tileZ, 64, spacing, "biome", quality);
    }

    /** A biome tile whose sample i is palette entry i % 2 (a at even samples, b at odd ones). */
    private static PreviewCacheEntry entry(TileKey key, BiomeSample a, BiomeSample b) {
        short[] indices = new short[SIZE * SIZE];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = (short) (i % 2);
        }
        return PreviewCacheEntry.biome(PreviewCacheKey.from(key, "w", "g"), new BiomeSample[] {a, b}, new int[] {0xFF111111, 0xFF222222}, indices);
    }

    private static void ready(TileCache cache, TileKey key, PreviewCacheEntry entry) {
        // The texture name includes the tile x and the spacing, so each ready tile gets its own
        // identifier.
        cache.putReady(key, Identifier.fromNamespaceAndPath("seedviewer", "test/" + key.tileX() + "_" + key.sampleSpacing()), new DynamicTexture("test", 1, 1, true), entry);
    }

    @Test
    void sampleAtFindsTheSampleUnderABlockInTheFirstReadySpacing() {
        BiomeSample plains = new BiomeSample("minecraft:plains", "Plains");
        BiomeSample forest = new BiomeSample("minecraft:forest", "Forest");
        BiomeSample ocean = new BiomeSample("minecraft:ocean", "Ocean");
        TileCache cache = new TileCache(16);
        // Tile -1 is ready at spacing 2 with BALANCED and at spacing 4 with HIGH, so lookups can
        // choose between two spacings over the same area.
        ready(cache, key(-1, 0, 2, SamplingQuality.BALANCED), entry(key(-1, 0, 2, SamplingQuality.BALANCED), plains, forest));
        ready(cache, key(-1, 0, 4, SamplingQuality.HIGH), entry(key(-1, 0, 4, SamplingQuality.HIGH), ocean, ocean));

        // Block -2 at spacing 2 is the last column (255, odd) of tile -1; block -4 is column 254.
        assertEquals(forest, cache.sampleAt("minecraft:overworld", "biome", 64, -2, 0, List.of(2, 4)));
        assertEquals(plains, cache.sampleAt("minecraft:overworld", "biome", 64, -4, 0, List.of(2, 4)));
        // Block -1 at spacing 2 also falls in column 255, so it gets forest's colour 0xFF222222.
        assertEquals(0xFF222222, cache.colorAt("minecraft:overworld", "biome", 64, -1, 0, List.of(2, 4)));
        // Nothing is ready at spacing 1, so the lookup moves on to 4, where tile -1 is all ocean.
        assertEquals(ocean, cache.sampleAt("minecraft:overworld", "biome", 64, -2, 0, List.of(1, 4, 2)));
        // Block 5 lies in tile 0, which is not cached at either spacing.
        assertNull(cache.sampleAt("minecraft:overworld", "biome", 64, 5, 0, List.of(2, 4)));
        // Height 0 differs from the 64 in the stored keys, so no tile matches.
        assertNull(cache.sampleAt("minecraft:overworld", "biome", 0, -2, 0, List.of(2, 4)));
        // A biome tile has no scalar value, so scalarAt gives null.
        assertNull(cache.scalarAt("minecraft:overworld", "biome", 64, -2, 0, List.of(2)));
    }

    @Test
    void evictionDropsTheLeastRecentlyTouchedUnprotectedTiles() throws InterruptedException {
        TileCache cache = new TileCache(2);
        BiomeSample plains = new BiomeSample("minecraft:plains", "Plains");
        for (int tileX = 0; tileX < 4; tileX++) {
            TileKey key = key(tileX, 0, 1, SamplingQuality.HIGH);
            cache.putUploadPending(key, entry(key, plains, plains));
            // The sleep makes each tile's touch time strictly later than the one before, which
            // fixes their eviction order.
            Thread.sleep(2);
        }
        // Reading tile 0 counts as a touch and makes it the newest.
        cache.get(key(0, 0, 1, SamplingQuality.HIGH));

        cache.evictIfNeeded(Set.of(key(1, 0, 1, SamplingQuality.HIGH)));

        // Tile 0 was touched last and tile 1 is protected; the two oldest others, 2 and 3, go.
        assertNotNull(cache.get(key(0, 0, 1, SamplingQuality.HIGH)));
        assertNotNull(cache.get(key(1, 0, 1, SamplingQuality.HIGH)));
        assertNull(cache.get(key(2, 0, 1, SamplingQuality.HIGH)));
        assertNull(cache.get(key(3, 0, 1, SamplingQuality.HIGH)));
    }
}
