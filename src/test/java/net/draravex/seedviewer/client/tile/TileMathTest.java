/*
 * Pins down TileMath's coordinate rules. Visible tile ranges use floor division, and their maximum
 * is exclusive. Overlap ignores shared edges, and a tile's weight is the area of its overlap. Two
 * signed tile coordinates pack into one long. A coarser drawable tile can cover a finer one, and
 * spacings have a log-scale distance.
 */
package net.draravex.seedviewer.client.tile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Set;

import net.draravex.seedviewer.client.map.WorldBounds;

import org.junit.jupiter.api.Test;

class TileMathTest {
    @Test
    void visibleTilesRoundDownAndTreatTheMaxAsExclusive() {
        assertEquals(-1, TileMath.minVisibleTile(-0.5, 256));
        // 512.0 is exactly the start of tile 2, so with an exclusive maximum the last visible tile
        // is 1; 512.5 reaches into tile 2.
        assertEquals(1, TileMath.maxVisibleTile(512.0, 256));
        assertEquals(2, TileMath.maxVisibleTile(512.5, 256));
        // x from -10 to 300 spans tiles -1..1 and z from 0 to 300 spans tiles 0..1, giving 3 × 2 =
        // 6 at spacing 1.
        assertEquals(6, TileMath.visibleTileCountForViewport(new WorldBounds(-10.0, 0.0, 300.0, 300.0), 1));
    }

    @Test
    void tilesThatOnlyTouchTheBoundsDoNotOverlap() {
        WorldBounds bounds = new WorldBounds(0.0, 0.0, 256.0, 256.0);

        assertTrue(TileMath.tileOverlaps(bounds, new TileKey("d", 0, 0, 64, 1, "biome", SamplingQuality.HIGH)));
        assertFalse(TileMath.tileOverlaps(bounds, new TileKey("d", 1, 0, 64, 1, "biome", SamplingQuality.HIGH)));
        // The bounds cover x 128..400 against tile 0's 0..256, and all of its z, so the overlap is
        // 128 × 256.
        assertEquals(128.0 * 256.0, TileMath.visibleTileWeight(new WorldBounds(128.0, 0.0, 400.0, 256.0), 0, 0, 256));
    }

    @Test
    void packedTilesKeepNegativeCoordinates() {
        long packed = TileMath.packTile(-3, -7);

        assertEquals(-3, TileMath.unpackTileX(packed));
        assertEquals(-7, TileMath.unpackTileZ(packed));
    }

    @Test
    void onlyCoarserMultiplesCoverATile() {
        // A spacing-4 tile at (2, -2) covers spacing-2 tiles (4..5, -4..-3).
        Map<Integer, Set<Long>> drawable = Map.of(4, Set.of(TileMath.packTile(2, -2)), 3, Set.of(TileMath.packTile(0, 0)));

        assertTrue(TileMath.coveredByDrawableTile(drawable, 5, -3, 2));
        // Tile 6 at spacing 2 sits under spacing-4 tile 3, which is not drawable.
        assertFalse(TileMath.coveredByDrawableTile(drawable, 6, -3, 2));
        // Tile (0,0) at spacing 3 is drawable, but 3 is not a multiple of 2, so it gives no cover.
        assertFalse(TileMath.coveredByDrawableTile(drawable, 0, 0, 2));

        // Spacing-2 tiles 4..7 x -4..-3: the four under parent (2, -2) are covered, the four under
        // parent (3, -2) are not.
        Map<Long, Integer> uncovered = TileMath.uncoveredTargetTilesByCoverageParent(drawable, new WorldBounds(2048.0, -2048.0, 4096.0, -1024.0), 2, 4);
        // The result maps each parent to how many of its target tiles lack cover.
        assertEquals(Map.of(TileMath.packTile(3, -2), 4), uncovered);
    }

    @Test
    void spacingDistanceIsSymmetricInLogSpace() {
        // Spacings 2 and 8 are each a factor of 2 away from 4, so their distances match.
        assertEquals(TileMath.spacingDistance(4, 2), TileMath.spacingDistance(4, 8), 1e-12);
        assertEquals(0.0, TileMath.spacingDistance(4, 4));
    }
}
