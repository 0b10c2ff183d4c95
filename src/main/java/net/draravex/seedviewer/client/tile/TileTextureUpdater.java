/*
 * Queues finished tile results and copies them into GPU textures under a per-frame time budget.
 * `enqueue` folds all results for one tile into a single pending update, and `discardStale` drops
 * updates from old generations. `upload` works through tiles nearest the focus point first. For
 * each tile it creates and registers a texture if none exists, then picks the completed but not
 * yet visible regions closest to the focus. It colors their pixels through the ColorResolver and
 * sends only their bounding rectangle to the GPU. A tile is handed to the cache as ready once its
 * result is complete and every region is visible.
 */
package net.draravex.seedviewer.client.tile;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.draravex.seedviewer.client.cache.PreviewCacheEntry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

public final class TileTextureUpdater {
    /**
     * Per-tile, per-call cap on regions drawn while an update is progressive; non-progressive
     * updates draw up to TileRegion.COUNT at once.
     */
    private static final int MAX_PROGRESSIVE_REGIONS_PER_FRAME = 8;
    /**
     * Two milliseconds, checked only between tiles, so one slow tile can overrun it.
     */
    private static final long UPLOAD_BUDGET_NANOS = 2_000_000L;
    /**
     * One merged update per tile key; entries leave when the tile upload returns true, or through
     * discardStale or clear.
     */
    private final Map<TileKey, PendingUpdate> pending = new HashMap<>();

    /**
     * The first result for a key creates the update; later ones merge into it in place.
     */
    public void enqueue(TileResult result) {
        pending.compute(result.key(), (key, update) -> {
            if (update == null) {
                return new PendingUpdate(result);
            }

            update.merge(result);
            return update;
        });
    }

    /**
     * The generations compared are those of the first result enqueued for the key, because merge
     * keeps them unchanged.
     */
    public void discardStale(int generation, long cacheGeneration) {
        pending.values().removeIf(update -> update.generation != generation || update.cacheGeneration != cacheGeneration);
    }

    public void clear() {
        pending.clear();
    }

    public void upload(
            TileCache tileCache,
            String texturePathPrefix,
            ColorResolver colorResolver,
            double focusBlockX,
            double focusBlockZ
    ) {
        if (pending.isEmpty()) {
            return;
        }

        // Keys are copied so entries can be removed from pending inside the loop; sorting puts the
        // tile whose center is nearest the focus first.
        List<TileKey> ordered = new ArrayList<>(pending.keySet());
        ordered.sort(Comparator.comparingDouble(key -> focusDistanceSquared(key, focusBlockX, focusBlockZ)));

        long deadline = System.nanoTime() + UPLOAD_BUDGET_NANOS;
        int index = 0;

        // A do-while, so the nearest tile always makes progress even if the deadline has already
        // passed; the list is non-empty because of the check above.
        do {
            TileKey key = ordered.get(index);
            if (upload(tileCache, key, pending.get(key), texturePathPrefix, colorResolver, focusBlockX, focusBlockZ)) {
                pending.remove(key);
            }

            index++;
        } while (index < ordered.size() && System.nanoTime() < deadline);
    }

    /**
     * Squared distance orders tiles the same as real distance without a square root. Tile min
     * (0,0), worldSize 256, focus (128,0): center (128,128), result 16384.
     */
    private static double focusDistanceSquared(TileKey key, double focusBlockX, double focusBlockZ) {
        double centerX = key.minBlockX() + key.worldSize() * 0.5D;
        double centerZ = key.minBlockZ() + key.worldSize() * 0.5D;
        double dx = centerX - focusBlockX;
        double dz = centerZ - focusBlockZ;
        return dx * dx + dz * dz;
    }

    private static boolean upload(
            TileCache tileCache,
            TileKey key,
            PendingUpdate update,
            String texturePathPrefix,
            ColorResolver colorResolver,
            double focusBlockX,
            double focusBlockZ
    ) {
        // Textures are created lazily on the first upload for a tile.
        PreviewTile tile = tileCache.getOrCreate(key);
        DynamicTexture texture = tile.texture();
        boolean newTexture = texture == null;
        Identifier textureId = tile.textureId();
        if (newTexture) {
            texture = new DynamicTexture(
                    "Seed Viewer preview tile " + key.sampleSpacing() + "/" + key.tileX() + "/" + key.tileZ(),
                    TileKey.TILE_PIXELS,
                    TileKey.TILE_PIXELS,
                    true
            );
            // The nanoTime suffix gives a recreated tile with the same key a fresh id.
            textureId = Identifier.fromNamespaceAndPath(
                    "seedviewer",
                    texturePathPrefix + key.sampleSpacing() + "_" + key.tileX() + "_" + key.tileZ() + "_" + System.nanoTime()
            );
            Minecraft.getInstance().getTextureManager().register(textureId, texture);
            tileCache.putDrawable(key, textureId, texture);
        }

        NativeImage image = texture.getPixels();
        // Returning true drops the update without marking any region visible.
        if (image == null || textureId == null) {
            return true;
        }

        // Regions already on screen are stripped, so repeated completed bits are not redrawn.
        update.completedRegions &= ~tile.visibleRegions();
        long availableRegions = update.completedRegions;
        int regionLimit = update.progressive
                ? MAX_PROGRESSIVE_REGIONS_PER_FRAME
                : TileRegion.COUNT;

        long uploadRegions = nearestRegions(availableRegions, key, focusBlockX, focusBlockZ, regionLimit);

        // Bounds are null when no region was selected.
        UploadBounds bounds = copyCompletedRegions(image, update.entry, uploadRegions, colorResolver);
        if (bounds == null) {
            // A complete result arriving after all regions were drawn still makes the tile ready
            // here.
            if (update.complete && tile.visibleRegions() == TileRegion.ALL_MASK) {
                tileCache.putReady(key, textureId, texture, update.entry);
            }
            return true;
        }

        // A new texture has nothing on the GPU yet, so the whole image is sent; otherwise only the
        // bounding rectangle is sent. That rectangle may cover unselected regions, which are
        // re-sent from the image as it stands.
        if (newTexture) {
            texture.upload();
        } else {
            // try-with-resources frees the patch's native memory after the write.
            try (NativeImage patch = new NativeImage(bounds.width(), bounds.height(), false)) {
                image.copyRect(
                        patch,
                        bounds.minX(),
                        bounds.minZ(),
                        0,
                        0,
                        bounds.width(),
                        bounds.height(),
                        false,
                        false
                );
                RenderSystem.getDevice()
                        .createCommandEncoder()
                        .writeToTexture(texture.getTexture(), patch, 0, 0, bounds.minX(), bounds.minZ());
            }
        }

        tile.markRegionsVisible(uploadRegions);
        update.completedRegions &= ~uploadRegions;
        if (update.complete && tile.visibleRegions() == TileRegion.ALL_MASK) {
            tileCache.putReady(key, textureId, texture, update.entry);
        }

        // Leftover completed bits (beyond the progressive cap) keep the update queued for the next
        // call.
        return update.completedRegions == 0L;
    }

    /**
     * Repeated nearest-pick selection costs limit × COUNT checks; ties go to the lower index, and
     * it stops early when fewer regions are available than the limit.
     */
    private static long nearestRegions(
            long availableRegions,
            TileKey key,
            double focusBlockX,
            double focusBlockZ,
            int limit
    ) {
        long selected = 0L;
        for (int selectedCount = 0; selectedCount < limit; selectedCount++) {
            int nearestIndex = -1;
            double nearestDistance = Double.POSITIVE_INFINITY;

            for (
                    int regionIndex = 0;
                    regionIndex < TileRegion.COUNT;
                    regionIndex++
            ) {
                // Masks are 64-bit longs, so region indices must stay below 64.
                long mask = 1L << regionIndex;
                if ((availableRegions & mask) == 0L || (selected & mask) != 0L) {
                    continue;
                }

                TileRegion region = TileRegion.fromIndex(regionIndex);
                // Region pixel offsets become blocks through sampleSpacing. Example: x 0, width
                // 16, spacing 4, minBlockX 1024 gives centerX 1024 + 8 × 4 = 1056.
                double centerX = key.minBlockX()
                        + (region.x() + region.width() * 0.5D) * key.sampleSpacing();
                double centerZ = key.minBlockZ()
                        + (region.z() + region.height() * 0.5D) * key.sampleSpacing();
                double dx = centerX - focusBlockX;
                double dz = centerZ - focusBlockZ;
                double distance = dx * dx + dz * dz;
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearestIndex = regionIndex;
                }
            }

            if (nearestIndex < 0) {
                break;
            }

            selected |= 1L << nearestIndex;
        }

        return selected;
    }

    /**
     * Writes the colors of every selected region into the CPU image and returns their combined
     * bounding rectangle with exclusive max edges.
     */
    private static UploadBounds copyCompletedRegions(
            NativeImage image,
            PreviewCacheEntry entry,
            long completedRegions,
            ColorResolver colorResolver
    ) {
        // Mins start at the tile size and maxes at 0, so an empty mask leaves min ≥ max and yields
        // null.
        int minX = TileKey.TILE_PIXELS;
        int minZ = TileKey.TILE_PIXELS;
        int maxX = 0;
        int maxZ = 0;

        for (
                int regionIndex = 0;
                regionIndex < TileRegion.COUNT;
                regionIndex++
        ) {
            if ((completedRegions & (1L << regionIndex)) == 0L) {
                continue;
            }

            TileRegion region = TileRegion.fromIndex(regionIndex);
            // Example: regions at (0,0) and (32,16), each 16 square, give bounds 0,0 to 48,32.
            minX = Math.min(minX, region.x());
            minZ = Math.min(minZ, region.z());
            maxX = Math.max(maxX, region.x() + region.width());
            maxZ = Math.max(maxZ, region.z() + region.height());

            for (
                    int z = region.z();
                    z < region.z() + region.height();
                    z++
            ) {
                for (
                        int x = region.x();
                        x < region.x() + region.width();
                        x++
                ) {
                    // Samples are row-major; on a 128-pixel tile, pixel (3,2) reads sample 259.
                    int sampleIndex = x + z * TileKey.TILE_PIXELS;
                    image.setPixelABGR(
                            x,
                            z,
                            argbToNativeRgba(colorResolver.colorAt(entry, sampleIndex))
                    );
                }
            }
        }

        if (minX >= maxX || minZ >= maxZ) {
            return null;
        }

        return new UploadBounds(minX, minZ, maxX, maxZ);
    }

    // Swaps the red and blue channels; alpha and green stay in place.
    private static int argbToNativeRgba(int color) {
        // Example: 0xFF112233 becomes 0xFF332211.
        return (color & 0xFF00FF00)
                | ((color & 0x00FF0000) >> 16)
                | ((color & 0x000000FF) << 16);
    }

    private static final class PendingUpdate {
        private final int generation;
        private final long cacheGeneration;
        private PreviewCacheEntry entry;
        /**
         * Regions with finished data that have not yet been drawn.
         */
        private long completedRegions;
        private boolean complete;
        private boolean progressive;

        private PendingUpdate(TileResult result) {
            this.generation = result.generation();
            this.cacheGeneration = result.cacheGeneration();
            this.entry = result.entry();
            this.completedRegions = result.completedRegions();
            this.complete = result.complete();
            this.progressive = result.progressive();
        }

        /**
         * The entry is replaced unless the held one is complete and the new one is not, so a
         * partial result never overwrites a complete one. The complete and progressive flags stay
         * set once set.
         */
        private void merge(TileResult result) {
            this.completedRegions |= result.completedRegions();
            if (result.complete() || !this.complete) {
                this.entry = result.entry();
            }

            this.complete |= result.complete();
            this.progressive |= result.progressive();
        }
    }

    private record UploadBounds(int minX, int minZ, int maxX, int maxZ) {
        private int width() {
            return maxX - minX;
        }

        private int height() {
            return maxZ - minZ;
        }
    }

    @FunctionalInterface
    public interface ColorResolver {
        int colorAt(PreviewCacheEntry entry, int sampleIndex);
    }
}
