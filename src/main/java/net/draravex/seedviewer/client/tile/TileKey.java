/*
 * Identifies one square tile by dimension, layer, sample height, spacing and quality; with spacing
 * 4 it spans 1024 blocks, so tileX -1 covers blocks -1024 up to, but excluding, 0.
 */
package net.draravex.seedviewer.client.tile;

public record TileKey(
        String dimensionId,
        int tileX,
        int tileZ,
        int sampleY,
        int sampleSpacing,
        String layerId,
        SamplingQuality quality
) {
    public static final int TILE_PIXELS = 256;

    public int worldSize() {
        return TILE_PIXELS * sampleSpacing;
    }

    public int minBlockX() {
        return tileX * worldSize();
    }

    public int minBlockZ() {
        return tileZ * worldSize();
    }

    public int maxBlockX() {
        return minBlockX() + worldSize();
    }

    public int maxBlockZ() {
        return minBlockZ() + worldSize();
    }
}
