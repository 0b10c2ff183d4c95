package net.draravex.seedviewer.client.tile;

import net.draravex.seedviewer.client.cache.PreviewCacheEntry;

/**
 * One immutable tile-generation update.
 *
 * <p>{@code completedRegions} is a bitmask of {@link TileRegion} cells; complete results
 * built by {@link #complete} mark all regions.</p>
 */
public record TileResult(
        TileKey key,
        int generation,
        long cacheGeneration,
        PreviewCacheEntry entry,
        long completedRegions,
        boolean complete,
        boolean progressive) {

    /**
     * A complete result marks all 64 regions and is never progressive.
     */
    public static TileResult complete(TileKey key, int generation, long cacheGeneration, PreviewCacheEntry entry) {
        return new TileResult(key, generation, cacheGeneration, entry, TileRegion.ALL_MASK, true, false);
    }
}
