/*
 * Keeps the render state of one tile: its texture and texture identifier, its cache entry, upload
 * and ready flags, a bitmask of visible regions, and the time of last access. The texture,
 * identifier and entry getters, and every mutator, refresh lastAccess. setUploadPending stores an
 * entry awaiting upload and clears ready. setDrawable attaches a texture without marking the tile
 * ready. setReady sets the texture, identifier and entry at once. clearUploadPending drops the
 * entry unless the tile is ready.
 */
package net.draravex.seedviewer.client.tile;

import net.draravex.seedviewer.client.cache.PreviewCacheEntry;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public final class PreviewTile {
    private final TileKey key;
    @Nullable
    private Identifier textureId;
    @Nullable
    private DynamicTexture texture;
    @Nullable
    private PreviewCacheEntry entry;
    private boolean uploadPending;
    private boolean ready;
    /**
     * Bits are only ever added, by OR in markRegionsVisible. They are reset to 0 when setDrawable
     * receives a different texture object.
     */
    private long visibleRegions;
    private long lastAccess;

    public PreviewTile(TileKey key) {
        this.key = key;
        touch();
    }

    public TileKey key() {
        return this.key;
    }

    @Nullable
    public Identifier textureId() {
        touch();
        return this.textureId;
    }

    @Nullable
    public DynamicTexture texture() {
        touch();
        return this.texture;
    }

    @Nullable
    public PreviewCacheEntry entry() {
        touch();
        return this.entry;
    }

    public long lastAccess() {
        return this.lastAccess;
    }

    public boolean isReady() {
        // Ready needs a texture, an identifier, the ready flag and a non-null entry together. A
        // drawable tile may still be incomplete.
        return isDrawable() && this.ready && this.entry != null;
    }

    public boolean isDrawable() {
        return this.textureId != null && this.texture != null;
    }

    public boolean isUploadPending() {
        return this.uploadPending;
    }

    public long visibleRegions() {
        return this.visibleRegions;
    }

    public void markRegionsVisible(long regions) {
        this.visibleRegions |= regions;
        touch();
    }

    public void setUploadPending(PreviewCacheEntry entry) {
        this.entry = entry;
        this.uploadPending = true;
        this.ready = false;
        touch();
    }

    public void clearUploadPending() {
        this.uploadPending = false;
        // A ready tile keeps its entry. An entry that was only waiting for upload is dropped.
        if (!this.ready) {
            this.entry = null;
        }
        touch();
    }

    public void setDrawable(Identifier textureId, DynamicTexture texture) {
        if (this.texture != texture) {
            // Compared by reference: a new texture object starts with no regions marked visible,
            // while passing the same texture again keeps the mask.
            this.visibleRegions = 0L;
        }
        this.textureId = textureId;
        this.texture = texture;
        this.uploadPending = false;
        this.ready = false;
        touch();
    }

    public void setReady(Identifier textureId, DynamicTexture texture, PreviewCacheEntry entry) {
        this.textureId = textureId;
        this.texture = texture;
        this.entry = entry;
        this.uploadPending = false;
        this.ready = true;
        touch();
    }

    public void touch() {
        // nanoTime has no fixed origin, so lastAccess only makes sense when compared with other
        // readings from the same JVM.
        this.lastAccess = System.nanoTime();
    }
}
