/*
 * Converts between block coordinates, viewport bounds and tile indices for a worldSize of 256
 * times the spacing, and measures tile overlap with a viewport. Tile pairs pack into one long, so
 * drawable tiles can be held in sets per spacing; coverage checks map a finer tile to its coarser
 * parent by floor division.
 */
package net.draravex.seedviewer.client.tile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.draravex.seedviewer.client.map.WorldBounds;

public final class TileMath {

    private TileMath() {}

    public static int minVisibleTile(double minBlock, int worldSize) {
        // Floors before dividing so negative fractions go down: -0.5 with worldSize 256 gives tile
        // -1, not 0.
        return Math.floorDiv((int) Math.floor(minBlock), worldSize);
    }

    public static int maxVisibleTile(double maxBlock, int worldSize) {
        // Treats maxBlock as exclusive: 512.0 with worldSize 256 steps just below 512, giving tile
        // 1 rather than 2.
        double inclusiveMax = Math.nextAfter(maxBlock, Double.NEGATIVE_INFINITY);
        return Math.floorDiv((int) Math.floor(inclusiveMax), worldSize);
    }

    public static int visibleTileCountForViewport(WorldBounds bounds, int spacing) {
        int worldSize = TileKey.TILE_PIXELS * spacing;
        // Example: bounds 0..512 on both axes at spacing 1 give tiles 0..1 per axis, so 4 tiles.
        int tilesX = maxVisibleTile(bounds.maxX(), worldSize) - minVisibleTile(bounds.minX(), worldSize) + 1;
        int tilesZ = maxVisibleTile(bounds.maxZ(), worldSize) - minVisibleTile(bounds.minZ(), worldSize) + 1;
        return tilesX * tilesZ;
    }

    public static boolean tileOverlaps(WorldBounds bounds, TileKey key) {
        // Strict comparisons: a tile that only shares an edge with the bounds does not overlap.
        return key.maxBlockX() > bounds.minX()
                && key.minBlockX() < bounds.maxX()
                && key.maxBlockZ() > bounds.minZ()
                && key.minBlockZ() < bounds.maxZ();
    }

    public static double visibleTileWeight(WorldBounds bounds, int tileX, int tileZ, int worldSize) {
        double tileMinX = (double) tileX * worldSize;
        double tileMinZ = (double) tileZ * worldSize;
        double tileMaxX = tileMinX + worldSize;
        double tileMaxZ = tileMinZ + worldSize;
        // Overlap length is clamped at zero, so the weight is the visible area in blocks and 0
        // outside the bounds.
        double width = Math.max(0.0, Math.min(bounds.maxX(), tileMaxX) - Math.max(bounds.minX(), tileMinX));
        double height = Math.max(0.0, Math.min(bounds.maxZ(), tileMaxZ) - Math.max(bounds.minZ(), tileMinZ));
        return width * height;
    }

    public static double spacingDistance(int targetSpacing, int spacing) {
        // Halving and doubling are equally far: spacing 2 or 8 against target 4 both give ln 2,
        // about 0.693.
        return Math.abs(Math.log((double) spacing / targetSpacing));
    }

    public static long packTile(int tileX, int tileZ) {
        // Z is masked to 32 bits; without it a negative Z sign-extends and overwrites X in the
        // high half.
        return ((long) tileX << 32) | ((long) tileZ & 0xFFFFFFFFL);
    }

    public static int unpackTileX(long packed) {
        // The arithmetic shift restores X's sign; unpackTileZ's cast keeps only the low 32 bits.
        return (int) (packed >> 32);
    }

    public static int unpackTileZ(long packed) {
        return (int) packed;
    }

    public static boolean coveredByDrawableTile(
            Map<Integer, Set<Long>> drawableCoords, int tileX, int tileZ, int targetSpacing) {
        for (Map.Entry<Integer, Set<Long>> entry : drawableCoords.entrySet()) {
            int spacing = entry.getKey();
            // Only equal or coarser spacings that are exact multiples of the target can cover a
            // target tile.
            if (spacing < targetSpacing || spacing % targetSpacing != 0) {
                continue;
            }
            // Example: target 2 and spacing 8 give factor 4, so target tile (-1, 5) is covered by
            // parent (-1, 1).
            int factor = spacing / targetSpacing;
            if (entry.getValue().contains(
                    packTile(Math.floorDiv(tileX, factor), Math.floorDiv(tileZ, factor)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts missing visible tiles grouped by their parent at {@code coverageSpacing}.
     */
    public static Map<Long, Integer> uncoveredTargetTilesByCoverageParent(
            Map<Integer, Set<Long>> drawableCoords,
            WorldBounds bounds,
            int targetSpacing,
            int coverageSpacing) {
        int worldSize = TileKey.TILE_PIXELS * targetSpacing;
        int minTileX = minVisibleTile(bounds.minX(), worldSize);
        int maxTileX = maxVisibleTile(bounds.maxX(), worldSize);
        int minTileZ = minVisibleTile(bounds.minZ(), worldSize);
        int maxTileZ = maxVisibleTile(bounds.maxZ(), worldSize);
        // Needs coverageSpacing at least targetSpacing; a smaller one gives factor 0 and floorDiv
        // throws ArithmeticException.
        int parentFactor = coverageSpacing / targetSpacing;
        Map<Long, Integer> uncovered = new HashMap<>();
        for (int tileZ = minTileZ; tileZ <= maxTileZ; tileZ++) {
            for (int tileX = minTileX; tileX <= maxTileX; tileX++) {
                if (!coveredByDrawableTile(drawableCoords, tileX, tileZ, targetSpacing)) {
                    long parent = packTile(
                            Math.floorDiv(tileX, parentFactor), Math.floorDiv(tileZ, parentFactor));
                    uncovered.merge(parent, 1, Integer::sum);
                }
            }
        }
        return uncovered;
    }

    public static void addDistinct(List<Integer> values, int value) {
        // Linear check that keeps first-insertion order.
        if (!values.contains(value)) {
            values.add(value);
        }
    }
}
