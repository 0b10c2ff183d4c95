package net.draravex.seedviewer.client.cache;

import net.draravex.seedviewer.client.tile.TileKey;

/**
 * Everything that decides a cached tile's samples and baked colours. The quality is reduced to its
 * cache id, so qualities with the same pixel stride share entries.
 */
public record PreviewCacheKey(
        String worldIdentity,
        String worldgenIdentity,
        String dimensionId,
        String layerId,
        int sampleY,
        int sampleSpacing,
        String qualityId,
        int tileX,
        int tileZ
) {
    /**
     * The two identity strings are taken from the caller as given. Dimension, layer, height,
     * spacing and tile position come from the tile key unchanged.
     */
    public static PreviewCacheKey from(TileKey key, String worldIdentity, String worldgenIdentity) {
        return new PreviewCacheKey(
                worldIdentity,
                worldgenIdentity,
                key.dimensionId(),
                key.layerId(),
                key.sampleY(),
                key.sampleSpacing(),
                key.quality().cacheId(),
                key.tileX(),
                key.tileZ()
        );
    }
}
