package net.draravex.seedviewer.client.tile;

/**
 * Fixed cell regions of a tile.
 *
 * <p>A full 256x256 tile is 8x8 cells of 32 pixels, indexed row by row from the tile's local origin.</p>
 */
public record TileRegion(int index, int x, int z, int width, int height) {
    /**
     * With 256 pixels per tile, there are 8 columns and 64 cells, which exactly fills the bits of
     * a long mask.
     */
    public static final int SIZE = 32;
    public static final int COLUMNS = TileKey.TILE_PIXELS / SIZE;
    public static final int COUNT = COLUMNS * COLUMNS;
    /**
     * -1 has all 64 bits set, so every cell is marked complete.
     */
    public static final long ALL_MASK = -1L;

    private static final TileRegion[] REGIONS = createRegions();

    /**
     * Regions are built once and shared, so the same index always returns the same instance.
     */
    public static TileRegion fromIndex(int index) {
        if (index < 0 || index >= COUNT) {
            throw new IllegalArgumentException("Invalid tile region index: " + index);
        }
        return REGIONS[index];
    }

    public long mask() {
        return 1L << index;
    }

    private static TileRegion[] createRegions() {
        TileRegion[] regions = new TileRegion[COUNT];
        for (int index = 0; index < COUNT; index++) {
            int x = (index % COLUMNS) * SIZE;
            int z = (index / COLUMNS) * SIZE;
            regions[index] = new TileRegion(index, x, z, SIZE, SIZE);
        }
        return regions;
    }
}
