/*
 * Tests building a coarser tile from the four cached tiles at half its spacing. Scalar tiles are
 * thinned sample by sample, while biome tiles have their separate child palettes merged into one.
 * Derivation must refuse when a child is absent, when the spacing is 1, or for a BALANCED key.
 * canDerive is checked next to derive so the quick check and the real build agree.
 */
package net.draravex.seedviewer.client.cache;

import static net.draravex.seedviewer.client.cache.PreviewTileCacheTest.key;
import static net.draravex.seedviewer.client.cache.PreviewTileCacheTest.scalar;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import net.draravex.seedviewer.client.tile.BiomeSample;
import net.draravex.seedviewer.client.tile.SamplingQuality;
import net.draravex.seedviewer.client.tile.TileKey;

import org.junit.jupiter.api.Test;

class PreviewTileDerivationTest {
    private static final int SIZE = TileKey.TILE_PIXELS;

    @Test
    void scalarTileTakesEverySecondSampleOfItsFourChildren() {
        PreviewTileCache cache = new PreviewTileCache(16);
        // Parent (-1, 0) at spacing 4 covers children (-2..-1, 0..1) at spacing 2.
        for (int child = 0; child < 4; child++) {
            // child & 1 picks the x offset and child >> 1 the z offset, so children 0..3 are
            // (-2,0), (-1,0), (-2,1) and (-1,1), seeded 1 to 4.
            cache.putIfGeneration(cache.generation(), scalar(key(-2 + (child & 1), child >> 1, 2), child + 1));
        }
        PreviewCacheKey parent = key(-1, 0, 4);

        assertTrue(PreviewTileDerivation.canDerive(cache, parent));
        PreviewCacheEntry derived = PreviewTileDerivation.derive(cache, parent);

        assertNotNull(derived);
        assertEquals(parent, derived.key());
        // Parent sample (x, z) is child (x / 128, z / 128)'s sample (2x mod 256, 2z mod 256).
        int[][] points = {{0, 0}, {5, 7}, {130, 3}, {2, 200}, {255, 255}};
        for (int[] point : points) {
            int x = point[0];
            int z = point[1];
            // Integer division by 128 picks which half of the parent each coordinate falls in; for
            // (130, 3) that is child (-1, 0) and child sample (4, 6).
            PreviewCacheEntry child = cache.get(key(-2 + x / 128, z / 128, 2));
            // Samples are stored row by row with x varying fastest, so the index is x + z * SIZE.
            int childIndex = (2 * x) % SIZE + ((2 * z) % SIZE) * SIZE;
            assertEquals(child.colorAt(childIndex), derived.colorAt(x + z * SIZE));
            assertEquals(child.scalarAt(childIndex), derived.scalarAt(x + z * SIZE));
        }
    }

    @Test
    void biomeTileMergesTheChildPalettes() {
        PreviewTileCache cache = new PreviewTileCache(16);
        BiomeSample ocean = new BiomeSample("minecraft:ocean", "Ocean");
        BiomeSample desert = new BiomeSample("minecraft:desert", "Desert");
        for (int child = 0; child < 4; child++) {
            // Each child has its own palette order; child 3 samples desert at its even x.
            BiomeSample[] palette = child % 2 == 0 ? new BiomeSample[] {ocean, desert} : new BiomeSample[] {desert, ocean};
            int[] colors = child % 2 == 0 ? new int[] {0xFF0000FF, 0xFFFFFF00} : new int[] {0xFFFFFF00, 0xFF0000FF};
            short[] indices = new short[SIZE * SIZE];
            // Children 0 and 2 stay all index 0 (ocean), child 1 is all index 1 (ocean in its
            // order), and child 3 alternates between desert and ocean.
            if (child == 3) {
                for (int i = 0; i < indices.length; i++) {
                    indices[i] = (short) (i % 2 == 0 ? 0 : 1);
                }
            } else if (child == 1) {
                Arrays.fill(indices, (short) 1);
            }
            cache.putIfGeneration(cache.generation(), PreviewCacheEntry.biome(key(child & 1, child >> 1, 1), palette, colors, indices));
        }

        PreviewCacheEntry derived = PreviewTileDerivation.derive(cache, key(0, 0, 2));

        assertNotNull(derived);
        // Sample 200 is x 200, z 0, read from child 1, which is ocean throughout.
        assertEquals(ocean, derived.sampleAt(0));
        assertEquals(ocean, derived.sampleAt(200));
        // Sample (200, 200) reads child 3 at (144, 144); that index is even, so it is desert, with
        // desert's colour.
        assertEquals(desert, derived.sampleAt(200 + 200 * SIZE));
        assertEquals(0xFFFFFF00, derived.colorAt(200 + 200 * SIZE));
        // Ocean and desert appear in every child, but the merged palette holds each of them only
        // once.
        assertEquals(2, derived.biomePalette().length);
    }

    @Test
    void refusesWhenAChildIsMissingOrTheKeyCannotBeDerived() {
        PreviewTileCache cache = new PreviewTileCache(16);
        for (int child = 0; child < 3; child++) {
            // Only children (0,0), (1,0) and (0,1) of parent (0,0) at spacing 2 are stored.
            cache.putIfGeneration(cache.generation(), scalar(key(child & 1, child >> 1, 1), child));
        }

        assertFalse(PreviewTileDerivation.canDerive(cache, key(0, 0, 2)));
        assertNull(PreviewTileDerivation.derive(cache, key(0, 0, 2)));

        // Adding child (1,1) completes the set of four.
        cache.putIfGeneration(cache.generation(), scalar(key(1, 1, 1), 3));
        assertTrue(PreviewTileDerivation.canDerive(cache, key(0, 0, 2)));
        // Spacing 1 has no finer children, and a coarser stride cannot be decimated exactly.
        assertFalse(PreviewTileDerivation.canDerive(cache, key(0, 0, 1)));
        PreviewCacheKey balanced = PreviewCacheKey.from(new TileKey("minecraft:overworld", 0, 0, 64, 2, "biome", SamplingQuality.BALANCED), "world", "worldgen");
        assertFalse(PreviewTileDerivation.canDerive(cache, balanced));
    }
}
