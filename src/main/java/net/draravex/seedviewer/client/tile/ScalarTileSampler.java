/*
 * Turns one noise map type into tile data: a colour array and a raw float value array, both
 * indexed x + z * TILE_PIXELS. Each stride×stride block is sampled at its top-left pixel, coloured
 * by the provider, and filled into both arrays. `sample` walks the tile one band of stride rows at
 * a time, reporting progress after each band and returning null if cancelled. RegionScalarSample
 * fills sub-rectangles into arrays it keeps, so snapshots show every region done so far.
 */
package net.draravex.seedviewer.client.tile;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import net.draravex.seedviewer.client.cache.PreviewCacheEntry;
import net.draravex.seedviewer.client.cache.PreviewCacheKey;
import net.draravex.seedviewer.client.render.ScalarColorProvider;
import net.draravex.seedviewer.client.worldgen.NoiseMapType;
import net.draravex.seedviewer.client.worldgen.NoiseSampler;

public final class ScalarTileSampler implements PreviewTileSampler {
    private final NoiseSampler sampler;
    private final NoiseMapType type;
    private final ScalarColorProvider colorProvider;

    public ScalarTileSampler(NoiseSampler sampler, NoiseMapType type, ScalarColorProvider colorProvider) {
        this.sampler = sampler;
        this.type = type;
        this.colorProvider = colorProvider;
    }

    @Override
    public PreviewCacheEntry sample(TileKey key, PreviewCacheKey cacheKey, BooleanSupplier shouldContinue, ProgressSink progressSink) {
        // Pixels that are never written stay 0 in both arrays.
        int[] pixels = new int[65536];
        float[] values = new float[pixels.length];
        int stride = key.quality().pixelStride();
        progressSink.setProgress(0.0f);

        // Each band is passed to sampleStridedRows as its own range, so cancellation is checked
        // here before each band and again inside the helper.
        for (int z = 0; z < TileKey.TILE_PIXELS; z += stride) {
            if (!shouldContinue.getAsBoolean()) {
                return null;
            }
            if (!sampleStridedRows(key, stride, 0, z, TileKey.TILE_PIXELS, Math.min(TileKey.TILE_PIXELS, z + stride),
                    shouldContinue, pixels, values)) {
                return null;
            }
            // Clamped to the tile height. For example, with stride 4 on a 256-pixel tile, the band
            // starting at z = 252 reports exactly 1.0.
            progressSink.setProgress(Math.min(TileKey.TILE_PIXELS, z + stride) / (float) TileKey.TILE_PIXELS);
        }

        return PreviewCacheEntry.scalar(cacheKey, pixels, values);
    }

    @Override
    public RegionSample createRegionSample(TileKey key, PreviewCacheKey cacheKey) {
        return new RegionScalarSample(key, cacheKey);
    }

    private final class RegionScalarSample implements RegionSample {
        private final TileKey key;
        private final PreviewCacheKey cacheKey;
        /**
         * Shared by every sampleRegion call on this instance, so regions accumulate into one
         * image.
         */
        private final int[] pixels = new int[65536];
        private final float[] values = new float[pixels.length];

        private RegionScalarSample(TileKey key, PreviewCacheKey cacheKey) {
            this.key = key;
            this.cacheKey = cacheKey;
        }

        @Override
        public int regionCount() {
            return TileRegion.COUNT;
        }

        @Override
        public boolean sampleRegion(TileRegion region, BooleanSupplier shouldContinue) {
            int minX = region.x();
            int minZ = region.z();
            int maxX = minX + region.width();
            int maxZ = minZ + region.height();
            // The stride grid starts at the region's own corner, so block alignment depends on
            // region origins being stride multiples.
            return sampleStridedRows(
                    key,
                    key.quality().pixelStride(),
                    minX,
                    minZ,
                    maxX,
                    maxZ,
                    shouldContinue,
                    pixels,
                    values
            );
        }

        @Override
        public PreviewCacheEntry snapshot() {
            // Built from the live arrays, so regions not yet sampled show as 0.
            return PreviewCacheEntry.scalar(cacheKey, pixels, values);
        }

        @Override
        public PreviewCacheEntry finish() {
            return snapshot();
        }
    }

    private boolean sampleStridedRows(
            TileKey key,
            int stride,
            int minX,
            int minZ,
            int maxX,
            int maxZ,
            BooleanSupplier shouldContinue,
            int[] pixels,
            float[] values
    ) {
        // Fetched once per call and reused for every point in the range.
        NoiseSampler.PointSampler pointSampler = sampler.pointSampler();
        for (int z = minZ; z < maxZ; z += stride) {
            if (!shouldContinue.getAsBoolean()) {
                return false;
            }
            int nextZ = Math.min(maxZ, z + stride);
            for (int x = minX; x < maxX; x += stride) {
                int blockX = key.minBlockX() + x * key.sampleSpacing();
                int blockZ = key.minBlockZ() + z * key.sampleSpacing();
                float value = pointSampler.sample(type, blockX, key.sampleY(), blockZ);
                int color = colorProvider.colorFor(type, value);
                // Clamped so a block at the right edge of a region whose width is not a stride
                // multiple stays inside maxX.
                int nextX = Math.min(maxX, x + stride);
                // For example, stride 2 at x = 6, z = 4 writes pixels 6 to 7 in rows 4 to 5.
                fill(pixels, values, x, z, nextX, nextZ, color, value);
            }
        }
        return true;
    }

    private static void fill(int[] pixels, float[] values, int minX, int minZ, int maxX, int maxZ, int color, float value) {
        for (int z = minZ; z < maxZ; z++) {
            int rowStart = z * TileKey.TILE_PIXELS;
            Arrays.fill(pixels, rowStart + minX, rowStart + maxX, color);
            // Fills the value array over the same range as the colours, so each pixel's colour and
            // value come from the same sample.
            Arrays.fill(values, rowStart + minX, rowStart + maxX, value);
        }
    }
}
