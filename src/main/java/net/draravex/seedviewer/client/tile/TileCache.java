/*
 * Keeps preview tiles in a map keyed by TileKey, sets each tile's upload-pending, drawable and
 * ready state, and answers per-block sample, color and scalar lookups from ready tiles. A lookup
 * turns block coordinates into a tile and a row-major pixel index, trying the caller's spacings in
 * order and, for each spacing, qualities in the settled lookup order. Textures of replaced,
 * evicted or cleared tiles are released through the game's texture manager.
 */
package net.draravex.seedviewer.client.tile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.draravex.seedviewer.client.cache.PreviewCacheEntry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public final class TileCache {
    private final Map<TileKey, PreviewTile> tiles = new HashMap<>();
    /**
     * Soft limit: the map may exceed it until evictIfNeeded runs, and can stay above it when too
     * many keys are protected.
     */
    private final int maxTiles;

    public TileCache(int maxTiles) {
        this.maxTiles = maxTiles;
    }

    /**
     * Calls touch on a hit, and eviction orders tiles by lastAccess; a miss returns null without
     * creating anything.
     */
    @Nullable
    public PreviewTile get(TileKey key) {
        PreviewTile tile = tiles.get(key);
        if (tile != null) {
            tile.touch();
        }
        return tile;
    }

    /**
     * A newly created tile is not touched; only an existing one is.
     */
    public PreviewTile getOrCreate(TileKey key) {
        PreviewTile tile = tiles.get(key);
        if (tile == null) {
            tile = new PreviewTile(key);
            tiles.put(key, tile);
        } else {
            tile.touch();
        }
        return tile;
    }

    /**
     * Quality is not part of the filter, so tiles of several qualities at the same coordinates can
     * land in one spacing's list.
     */
    public Map<Integer, List<PreviewTile>> drawableTilesBySpacing(String dimensionId, String layerId, int sampleY) {
        Map<Integer, List<PreviewTile>> bySpacing = new HashMap<>();
        for (PreviewTile tile : tiles.values()) {
            TileKey key = tile.key();
            if (tile.isDrawable()
                    && key.sampleY() == sampleY
                    && key.dimensionId().equals(dimensionId)
                    && key.layerId().equals(layerId)) {
                bySpacing.computeIfAbsent(key.sampleSpacing(), ignored -> new ArrayList<>()).add(tile);
            }
        }
        return bySpacing;
    }

    public void putUploadPending(TileKey key, PreviewCacheEntry entry) {
        PreviewTile tile = getOrCreate(key);
        // A ready tile keeps its entry; only tiles not yet ready are marked pending.
        if (!tile.isReady()) {
            tile.setUploadPending(entry);
        }
    }

    public void putDrawable(TileKey key, Identifier textureId, DynamicTexture texture) {
        PreviewTile tile = getOrCreate(key);
        Identifier previousTexture = tile.textureId();
        // A different previous texture id is released before the tile takes the new one; reusing
        // the same id skips the release.
        if (previousTexture != null && !previousTexture.equals(textureId)) {
            release(previousTexture);
        }
        tile.setDrawable(textureId, texture);
    }

    public void putReady(TileKey key, Identifier textureId, DynamicTexture texture, PreviewCacheEntry entry) {
        putDrawable(key, textureId, texture);
        // This finds the tile that putDrawable just stored, so it touches that tile rather than
        // making a new one.
        getOrCreate(key).setReady(textureId, texture, entry);
    }

    @Nullable
    public BiomeSample sampleAt(String dimensionId, String layerId, int sampleY, int blockX, int blockZ, List<Integer> sampleSpacings) {
        SampleHit hit = sampleHitAt(dimensionId, layerId, sampleY, blockX, blockZ, sampleSpacings);
        if (hit == null) return null;
        return hit.entry().sampleAt(hit.sampleIndex());
    }

    @Nullable
    public Integer colorAt(String dimensionId, String layerId, int sampleY, int blockX, int blockZ, List<Integer> sampleSpacings) {
        SampleHit hit = sampleHitAt(dimensionId, layerId, sampleY, blockX, blockZ, sampleSpacings);
        // Returns null when the index falls outside the entry's sample count.
        if (hit == null || hit.sampleIndex() < 0 || hit.sampleIndex() >= hit.entry().sampleCount()) return null;
        return hit.entry().colorAt(hit.sampleIndex());
    }

    @Nullable
    public Float scalarAt(String dimensionId, String layerId, int sampleY, int blockX, int blockZ, List<Integer> sampleSpacings) {
        SampleHit hit = sampleHitAt(dimensionId, layerId, sampleY, blockX, blockZ, sampleSpacings);
        if (hit == null) return null;
        return hit.entry().scalarAt(hit.sampleIndex());
    }

    @Nullable
    private SampleHit sampleHitAt(String dimensionId, String layerId, int sampleY, int blockX, int blockZ, List<Integer> sampleSpacings) {
        // The first ready tile with an entry wins, so earlier spacings in the list take
        // precedence.
        for (int spacing : sampleSpacings) {
            int worldSize = TileKey.TILE_PIXELS * spacing;
            // Example: spacing 2 gives worldSize 512; blockX -1 floors to tileX -1, whose
            // minBlockX is -512, so localX = floorDiv(511, 2) = 255.
            int tileX = Math.floorDiv(blockX, worldSize);
            int tileZ = Math.floorDiv(blockZ, worldSize);
            PreviewTile tile = settledTile(dimensionId, tileX, tileZ, sampleY, spacing, layerId);
            if (tile == null || !tile.isReady() || tile.entry() == null) {
                continue;
            }
            int localX = Math.floorDiv(blockX - tile.key().minBlockX(), spacing);
            int localZ = Math.floorDiv(blockZ - tile.key().minBlockZ(), spacing);
            if (localX < 0 || localZ < 0 || localX >= TileKey.TILE_PIXELS || localZ >= TileKey.TILE_PIXELS) {
                continue;
            }
            // Row-major index: pixel (3, 2) maps to 3 + 2 * 256 = 515.
            return new SampleHit(tile.entry(), localX + localZ * TileKey.TILE_PIXELS);
        }
        return null;
    }

    @Nullable
    private PreviewTile settledTile(String dimensionId, int tileX, int tileZ, int sampleY, int spacing, String layerId) {
        // Goes through get, so every tile found is touched, including ones skipped for not being
        // ready.
        for (SamplingQuality quality : SamplingQuality.settledLookupOrder()) {
            PreviewTile tile = get(new TileKey(dimensionId, tileX, tileZ, sampleY, spacing, layerId, quality));
            if (tile != null && tile.isReady()) return tile;
        }
        return null;
    }

    public boolean needsEviction() {
        return tiles.size() > maxTiles;
    }

    public void evictIfNeeded(Set<TileKey> protectedKeys) {
        if (tiles.size() <= maxTiles) return;

        // Oldest lastAccess first; with maxTiles 100 and 105 tiles, the five least recently
        // accessed unprotected tiles go.
        List<PreviewTile> ordered = new ArrayList<>(tiles.values());
        ordered.sort(Comparator.comparingLong(PreviewTile::lastAccess));
        int toRemove = tiles.size() - maxTiles;
        int removed = 0;

        for (PreviewTile tile : ordered) {
            if (removed >= toRemove) return;
            // Protected tiles are skipped without counting toward toRemove.
            if (protectedKeys.contains(tile.key())) continue;
            release(tile);
            tiles.remove(tile.key());
            removed++;
        }
    }

    public void clearUploadPending() {
        for (PreviewTile tile : tiles.values()) {
            if (tile.isUploadPending()) {
                tile.clearUploadPending();
            }
        }
    }

    public void clear() {
        for (PreviewTile tile : tiles.values()) {
            // Textures are released before the map is emptied, while the tiles still give their
            // ids.
            release(tile);
        }
        tiles.clear();
    }

    private static void release(PreviewTile tile) {
        Identifier textureId = tile.textureId();
        if (textureId != null) {
            release(textureId);
        }
    }

    private static void release(Identifier textureId) {
        Minecraft.getInstance().getTextureManager().release(textureId);
    }

    private record SampleHit(PreviewCacheEntry entry, int sampleIndex) {}

}
