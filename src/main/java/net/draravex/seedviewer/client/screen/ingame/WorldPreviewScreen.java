/*
 * Each frame, render works out the visible world bounds from the camera and viewport and picks a
 * power-of-two sample spacing. It then drains finished tiles from the scheduler into textures,
 * requests the visible tiles that are missing, and draws all drawable tiles from coarse to fine. A
 * request checks the texture cache and the scheduler queue first. Next it checks the sampled-data
 * cache, whose hits skip sampling. Otherwise it submits a sampling job. The mouse handlers only
 * move or zoom the camera, which changes the next frame's bounds. removed() stops the workers and
 * releases the textures.
 */
package net.draravex.seedviewer.client.screen.ingame;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.draravex.seedviewer.Config;
import net.draravex.seedviewer.client.cache.PreviewCacheEntry;
import net.draravex.seedviewer.client.cache.PreviewCacheKey;
import net.draravex.seedviewer.client.cache.PreviewTileCache;
import net.draravex.seedviewer.client.layer.MapModeRegistry;
import net.draravex.seedviewer.client.map.MapCamera;
import net.draravex.seedviewer.client.map.MapViewport;
import net.draravex.seedviewer.client.map.WorldBounds;
import net.draravex.seedviewer.client.model.PlayerMarkerState;
import net.draravex.seedviewer.client.render.BiomeColorConfig;
import net.draravex.seedviewer.client.render.BiomeColorProvider;
import net.draravex.seedviewer.client.render.PlayerMarkerRenderer;
import net.draravex.seedviewer.client.tile.BiomeTileSampler;
import net.draravex.seedviewer.client.tile.PreviewQuality;
import net.draravex.seedviewer.client.tile.PreviewTile;
import net.draravex.seedviewer.client.tile.TileCache;
import net.draravex.seedviewer.client.tile.TileKey;
import net.draravex.seedviewer.client.tile.TileMath;
import net.draravex.seedviewer.client.tile.TileResult;
import net.draravex.seedviewer.client.tile.TileScheduler;
import net.draravex.seedviewer.client.tile.TileTextureUpdater;
import net.draravex.seedviewer.client.util.ARGB;
import net.draravex.seedviewer.client.worldgen.BiomeSampler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

/**
 * The biome map of the current singleplayer world, centred on the player when opened, with the
 * player's marker on it. Drag pans and the wheel zooms; the tile workers stop when it closes.
 */
public final class WorldPreviewScreen extends Screen {
    private static final int MARGIN = 8;
    private static final int TOP = 20;
    /**
     * Caps the doubling in targetSampleSpacing, so one sample never stands for more than 1024
     * blocks.
     */
    private static final int MAX_SAMPLE_SPACING = 1024;
    /**
     * While more tiles than this would be visible, targetSampleSpacing keeps doubling the spacing.
     */
    private static final int MAX_VISIBLE_TILES = 420;

    private final String dimensionId;
    private final String layerId = MapModeRegistry.biomes().cacheLayerId();
    /**
     * The configured height is the Y that every tile on this screen is sampled at.
     */
    private final int sampleY = Config.maxPreviewHeight();
    private final PreviewQuality quality = PreviewQuality.configured();
    private final BiomeTileSampler sampler;
    private final MapCamera camera;
    /**
     * Holds sampled data, not textures; a hit here lets a tile skip sampling.
     */
    private final PreviewTileCache previewCache = new PreviewTileCache(256);
    /**
     * Holds tile textures; it is trimmed in uploadCompletedTiles, and the visible keys are kept.
     */
    private final TileCache tileCache = new TileCache(360);
    private final TileTextureUpdater tileTextureUpdater = new TileTextureUpdater();
    private final TileScheduler tileScheduler = new TileScheduler(Config.defaultCpuThreads());
    private final PlayerMarkerRenderer markerRenderer = new PlayerMarkerRenderer();
    /**
     * EMPTY until init sets the real rectangle.
     */
    private MapViewport viewport = MapViewport.EMPTY;
    private boolean dragging;
    /**
     * World coordinates of the point grabbed in mouseClicked.
     */
    private double dragAnchorWorldX;
    private double dragAnchorWorldZ;

    public WorldPreviewScreen(ServerLevel level) {
        super(Component.literal("Seed Viewer"));
        Minecraft minecraft = Minecraft.getInstance();
        this.dimensionId = level.dimension().identifier().toString();
        // Colours come from the data packs the world was created with.
        BiomeColorProvider colors = new BiomeColorProvider(BiomeColorConfig.load(minecraft.getSingleplayerServer().getResourceManager()));
        this.sampler = new BiomeTileSampler(new BiomeSampler(level), colors);
        // With no player state the camera starts at world origin.
        PlayerMarkerState player = PlayerMarkerState.from(minecraft.player, 1.0F).orElse(null);
        this.camera = new MapCamera(player != null ? player.worldX() : 0.0, player != null ? player.worldZ() : 0.0, 0.16);
    }

    @Override
    protected void init() {
        // The margins leave 8 pixels at the sides and bottom and 20 at the top; Math.max keeps
        // each size at least 1, e.g. a width of 10 gives 10 - 16 = -6, which becomes 1.
        this.viewport = new MapViewport(MARGIN, TOP, Math.max(1, this.width - MARGIN * 2), Math.max(1, this.height - TOP - MARGIN));
    }

    @Override
    public void removed() {
        // The workers are stopped first, then the textures and tile entries are released.
        this.tileScheduler.close();
        this.tileTextureUpdater.clear();
        this.tileCache.clear();
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(this.font, this.title, this.width / 2, 6, -1);
        graphics.fill(this.viewport.x(), this.viewport.y(), this.viewport.right(), this.viewport.bottom(), ARGB.color(255, 12, 14, 16));
        // The order matters: results uploaded first count as ready or pending, so
        // requestVisibleTiles does not ask for them again, and drawing last shows them this frame.
        WorldBounds bounds = this.visibleWorldBounds();
        int spacing = this.targetSampleSpacing(bounds);
        this.uploadCompletedTiles(bounds, spacing);
        this.requestVisibleTiles(bounds, spacing);
        this.drawTiles(graphics, bounds);
        PlayerMarkerState.from(this.minecraft.player, partialTick)
                .ifPresent(state -> this.markerRenderer.render(graphics, this.camera, this.viewport, state));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() != 0 || !this.viewport.contains(event.x(), event.y())) {
            return false;
        }
        // The grabbed point is kept in world coordinates, so it stays under the cursor while
        // dragging.
        this.dragging = true;
        this.dragAnchorWorldX = this.camera.screenToWorldX(event.x(), this.viewport.x(), this.viewport.width());
        this.dragAnchorWorldZ = this.camera.screenToWorldZ(event.y(), this.viewport.y(), this.viewport.height());
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (!this.dragging || event.button() != 0) {
            return false;
        }
        // This puts the anchor back under the cursor: with an anchor X of 100, the cursor 40
        // pixels right of centre and 0.5 pixels per block, the centre becomes 100 - 80 = 20, and
        // 100 then draws 40 pixels right of centre.
        this.camera.setCenter(
                this.dragAnchorWorldX - (event.x() - (this.viewport.x() + this.viewport.width() / 2.0)) / this.camera.pixelsPerBlock(),
                this.dragAnchorWorldZ - (event.y() - (this.viewport.y() + this.viewport.height() / 2.0)) / this.camera.pixelsPerBlock()
        );
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Returns true only when this release ends a drag that began on the map.
        boolean wasDragging = this.dragging;
        this.dragging = false;
        return wasDragging;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Zooms only over the map, and returns what zoomAt reports.
        return this.viewport.contains(mouseX, mouseY)
                && this.camera.zoomAt(scrollY, mouseX, mouseY, this.viewport.x(), this.viewport.y(), this.viewport.width(), this.viewport.height());
    }

    private void uploadCompletedTiles(WorldBounds bounds, int spacing) {
        // Every finished result is drained each frame, however many there are.
        for (TileResult result = this.tileScheduler.pollCompleted(); result != null; result = this.tileScheduler.pollCompleted()) {
            this.tileTextureUpdater.enqueue(result);
        }
        this.tileTextureUpdater.upload(this.tileCache, "in_game/tile_", PreviewCacheEntry::colorAt, this.camera.centerX(), this.camera.centerZ());
        // Visible keys are passed as the set to keep.
        if (this.tileCache.needsEviction()) {
            this.tileCache.evictIfNeeded(new HashSet<>(this.visibleKeys(bounds, spacing)));
        }
    }

    /**
     * Tiles nearest the centre go first; ones already drawn, cached or in the scheduler are not
     * asked for again.
     */
    private void requestVisibleTiles(WorldBounds bounds, int spacing) {
        for (TileKey key : this.visibleKeys(bounds, spacing)) {
            PreviewTile existing = this.tileCache.get(key);
            // A tile is skipped if its texture is ready, its upload is pending, or it is already
            // queued.
            if ((existing != null && (existing.isReady() || existing.isUploadPending())) || this.tileScheduler.isQueued(key)) {
                continue;
            }
            // This screen's cache keys use the fixed world identity "in_game" and the dimension id
            // as the second identity.
            PreviewCacheKey cacheKey = PreviewCacheKey.from(key, "in_game", this.dimensionId);
            PreviewCacheEntry cached = this.previewCache.get(cacheKey);
            if (cached != null) {
                // A cache hit needs no sampling: the tile is marked pending and handed to the
                // scheduler with the cache's current generation.
                this.tileCache.putUploadPending(key, cached);
                this.tileScheduler.publishCached(key, cached, this.previewCache.generation());
                continue;
            }
            // An entry is created before submitting, so the tile has a slot to receive its result.
            this.tileCache.getOrCreate(key);
            // The priority is the block distance from the camera centre, e.g. a tile centre 300
            // and 400 blocks away gives 500; the camera centre is also passed in tile units.
            this.tileScheduler.submit(key, cacheKey, (int) Math.sqrt(this.centerDistanceSquared(key)),
                    this.camera.centerX() / key.worldSize(), this.camera.centerZ() / key.worldSize(), this.sampler, this.previewCache);
        }
    }

    private List<TileKey> visibleKeys(WorldBounds bounds, int spacing) {
        // For example, spacing 4 gives tiles 4 * TILE_PIXELS blocks wide.
        int worldSize = TileKey.TILE_PIXELS * spacing;
        List<TileKey> keys = new ArrayList<>();
        // Both tile ranges are inclusive on each axis.
        for (int tileZ = TileMath.minVisibleTile(bounds.minZ(), worldSize); tileZ <= TileMath.maxVisibleTile(bounds.maxZ(), worldSize); tileZ++) {
            for (int tileX = TileMath.minVisibleTile(bounds.minX(), worldSize); tileX <= TileMath.maxVisibleTile(bounds.maxX(), worldSize); tileX++) {
                keys.add(new TileKey(this.dimensionId, tileX, tileZ, this.sampleY, spacing, this.layerId, this.quality.samplingQuality()));
            }
        }
        // Sorting nearest-first makes requestVisibleTiles submit the central tiles first.
        keys.sort(Comparator.comparingDouble(this::centerDistanceSquared));
        return keys;
    }

    private double centerDistanceSquared(TileKey key) {
        // The tile centre is its minimum corner plus half its width.
        double dx = key.minBlockX() + key.worldSize() / 2.0 - this.camera.centerX();
        double dz = key.minBlockZ() + key.worldSize() / 2.0 - this.camera.centerZ();
        return dx * dx + dz * dz;
    }

    /**
     * Coarser tiles are drawn first, so tiles from an earlier zoom fill in until finer ones are
     * ready on top of them.
     */
    private void drawTiles(GuiGraphicsExtractor graphics, WorldBounds bounds) {
        Map<Integer, List<PreviewTile>> bySpacing = this.tileCache.drawableTilesBySpacing(this.dimensionId, this.layerId, this.sampleY);
        List<Integer> spacings = new ArrayList<>(bySpacing.keySet());
        // The largest spacing goes first, so finer tiles are drawn over it.
        spacings.sort(Comparator.reverseOrder());
        // The scissor clips tiles that stick out past the map edge.
        graphics.enableScissor(this.viewport.x(), this.viewport.y(), this.viewport.right(), this.viewport.bottom());
        for (int spacing : spacings) {
            // Each texture pixel covers spacing blocks, so it spans spacing * pixelsPerBlock
            // screen pixels, e.g. 8 * 0.16 = 1.28.
            float scale = (float) (spacing * this.camera.pixelsPerBlock());
            for (PreviewTile tile : bySpacing.get(spacing)) {
                if (!TileMath.tileOverlaps(bounds, tile.key())) {
                    continue;
                }
                graphics.pose().pushMatrix();
                // Moves the origin to the tile's top-left corner on screen before scaling.
                graphics.pose().translate((float) this.camera.worldToScreenX(tile.key().minBlockX(), this.viewport.x(), this.viewport.width()),
                        (float) this.camera.worldToScreenY(tile.key().minBlockZ(), this.viewport.y(), this.viewport.height()));
                graphics.pose().scale(scale, scale);
                graphics.blit(RenderPipelines.GUI_TEXTURED, tile.textureId(), 0, 0, 0.0F, 0.0F,
                        TileKey.TILE_PIXELS, TileKey.TILE_PIXELS, TileKey.TILE_PIXELS, TileKey.TILE_PIXELS,
                        TileKey.TILE_PIXELS, TileKey.TILE_PIXELS);
                graphics.pose().popMatrix();
            }
        }
        graphics.disableScissor();
    }

    private WorldBounds visibleWorldBounds() {
        // The bounds are the world positions under the viewport's top-left and bottom-right
        // corners.
        return new WorldBounds(
                this.camera.screenToWorldX(this.viewport.x(), this.viewport.x(), this.viewport.width()),
                this.camera.screenToWorldZ(this.viewport.y(), this.viewport.y(), this.viewport.height()),
                this.camera.screenToWorldX(this.viewport.right(), this.viewport.x(), this.viewport.width()),
                this.camera.screenToWorldZ(this.viewport.bottom(), this.viewport.y(), this.viewport.height())
        );
    }

    /**
     * A power of two near the configured samples per screen pixel, coarser while too many tiles
     * would be visible, as on the create-world preview.
     */
    private int targetSampleSpacing(WorldBounds bounds) {
        // For example, at 0.16 pixels per block and 1 sample per screen pixel this is 6.25 blocks
        // per sample; the max with 1.0 stops it going below one block when zoomed in.
        double blocksPerSample = Math.max(1.0, 1.0 / this.camera.pixelsPerBlock() / this.quality.samplesPerScreenPixel());
        int spacing = 1;
        // With 6.25 blocks per sample the loop runs 1, 2, 4, 8 and stops at 8. It also doubles
        // while too many tiles would be visible, but gives up at 1024 even if that is still too
        // many.
        while ((spacing < blocksPerSample || TileMath.visibleTileCountForViewport(bounds, spacing) > MAX_VISIBLE_TILES) && spacing < MAX_SAMPLE_SPACING) {
            spacing *= 2;
        }
        return spacing;
    }
}
