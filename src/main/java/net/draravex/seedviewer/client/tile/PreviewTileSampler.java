/*
 * Contract for producing a tile's cache entry. It can be made in one `sample` call with progress
 * reporting and cancellation, or piece by piece through an optional RegionSample. The default
 * createRegionSample returns null, meaning the sampler only supports whole-tile sampling.
 */
package net.draravex.seedviewer.client.tile;

import java.util.function.BooleanSupplier;

import net.draravex.seedviewer.client.cache.PreviewCacheEntry;
import net.draravex.seedviewer.client.cache.PreviewCacheKey;

import org.jetbrains.annotations.Nullable;

public interface PreviewTileSampler {
    PreviewCacheEntry sample(TileKey key, PreviewCacheKey cacheKey, BooleanSupplier shouldContinue, ProgressSink progressSink);

    @Nullable
    default RegionSample createRegionSample(TileKey key, PreviewCacheKey cacheKey) {
        return null;
    }

    @FunctionalInterface
    interface ProgressSink {
        void setProgress(float progress);
    }

    interface RegionSample {
        int regionCount();

        /**
         * Returns false when stopped by shouldContinue. The shown samplers leave already written
         * pixels in place.
         */
        boolean sampleRegion(TileRegion region, BooleanSupplier shouldContinue);

        PreviewCacheEntry snapshot();

        PreviewCacheEntry finish();
    }
}
