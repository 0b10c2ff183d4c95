package net.draravex.seedviewer.client.screen.createworld;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.draravex.seedviewer.Config;
import net.draravex.seedviewer.SeedViewer;
import net.draravex.seedviewer.client.cache.PreviewTileCache;
import net.draravex.seedviewer.client.layer.MapMode;
import net.draravex.seedviewer.client.layer.MapModeRegistry;
import net.draravex.seedviewer.client.map.MapCamera;
import net.draravex.seedviewer.client.map.MapViewport;
import net.draravex.seedviewer.client.map.WorldBounds;
import net.draravex.seedviewer.client.render.BiomeSelectionFilter;
import net.draravex.seedviewer.client.tile.PreviewTile;
import net.draravex.seedviewer.client.tile.PreviewTileSampler;
import net.draravex.seedviewer.client.tile.SamplingQuality;
import net.draravex.seedviewer.client.tile.TileCache;
import net.draravex.seedviewer.client.tile.TileMath;
import net.draravex.seedviewer.client.tile.TileRequest;
import net.draravex.seedviewer.client.tile.TileResult;
import net.draravex.seedviewer.client.tile.TileScheduler;
import net.draravex.seedviewer.client.tile.TileTextureUpdater;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldCreationContext;
import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.world.level.dimension.LevelStem;

import org.jetbrains.annotations.Nullable;

public final class SeedPreviewWidget extends AbstractWidget implements SeedPreviewLifecycle, AutoCloseable {
    private final CreateWorldScreen screen;
    private final WorldCreationUiState uiState;
    private final PreviewTileCache previewCache = new PreviewTileCache(256);
    private final WorldgenEditorState worldgenEditor = new WorldgenEditorState();
    private final MapCamera camera = new MapCamera(0.0D, 0.0D, 0.16D);
    private final Map<String, TileCache> retainedTileCaches = new HashMap<>();
    private final Set<String> selectedBiomeIds = new HashSet<>();
    private final TileTextureUpdater tileTextureUpdater = new TileTextureUpdater();
    private final EditBox seedInput;
    private TileCache tileCache = new TileCache(360);
    @Nullable
    private TileScheduler tileScheduler;
    @Nullable
    private WorldCreationPreviewContext previewContext;
    @Nullable
    private String contextFingerprint;
    @Nullable
    private String statusMessage;
    private MapViewport viewport = MapViewport.EMPTY;
    private MapMode activeMode = MapModeRegistry.biomes();
    private int sampleY = this.snapSampleY(this.sampleYMax);
    private int currentDrawSpacing = -1;
    private int fallbackSampleY = Integer.MIN_VALUE;
    private long localCacheGeneration;
    private int previewWorkerLimit = Config.defaultCpuThreads();
    private boolean sessionActive;
    private boolean worldgenPreviewEditsEnabled = true;
    private boolean worldgenPreviewModeSwitchPending;
    private boolean worldgenEditorReloadPending;
    private boolean worldgenEditorOpen;
    private int worldgenEditorScroll;
    private int editorExplorerScroll;
    private boolean previewNoticeVisible = !Config.worldCreationNoticeDismissed();
    private boolean biomeSearchFocused;
    private boolean seedInputFocused;
    @Nullable
    private String worldgenEditorFocusedControlId;
    private String worldgenEditorEditText = "";
    private boolean worldgenEditorEditInvalid;
    private boolean worldgenEditorReplaceOnNextChar;
    private SeedPreviewWidget.@Nullable RequestFingerprint lastRequestFingerprint;
    @Nullable
    private String activeTileCacheKey;

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        this.updateViewport();
        // Scrolling is handled only over the map viewport while a session is active; the notice
        // overlay swallows it so the map cannot zoom behind it.
        if (this.sessionActive && this.viewport.contains(mouseX, mouseY)) {
            if (this.previewNoticeVisible) {
                return true;
            }
            if (this.worldgenEditorOpen && this.worldgenEditorContains(mouseX, mouseY)) {
                WorldgenEditorState.DocumentKind kind = this.editorDocumentKind();
                // On the JSON tab with no document open the scroll moves the explorer list instead
                // of the document; each scroll step moves 20 pixels.
                if (this.isJsonEditorTab() && !this.editorDocumentOpen(kind)) {
                    this.editorExplorerScroll = this.clampEditorExplorerScroll(this.editorExplorerScroll - (int)Math.round(scrollY * 20.0D));
                } else {
                    this.worldgenEditorScroll = this.clampWorldgenEditorScroll(this.worldgenEditorScroll - (int)Math.round(scrollY * 20.0D));
                    this.saveCurrentEditorDocumentViewState();
                }
                this.markInteraction();
                return true;
            } else {
                boolean zoomed = this.camera
                    .zoomAt(scrollY, mouseX, mouseY, this.viewport.x(), this.viewport.y(), this.viewport.width(), this.viewport.height());
                if (zoomed) {
                    this.markInteraction();
                }

                // Returning false when the camera did not zoom lets the screen pass the event on.
                return zoomed;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        // While the notice is shown only Enter or keypad Enter (GLFW codes 257 and 335) dismisses
        // it, and every other key is consumed.
        if (this.previewNoticeVisible) {
            if (keyCode == 257 || keyCode == 335) {
                this.dismissPreviewNotice();
            }

            return true;
        } else if (this.seedInputFocused) {
            return this.handleSeedInputKeyPressed(event);
        } else if (this.biomeSearchFocused) {
            return this.handleBiomeSearchKeyPressed(keyCode);
        } else if (this.worldgenEditorFocusedControlId == null) {
            return false;
        } else if (keyCode != 257 && keyCode != 335) {
            if (keyCode == 256) {
                this.clearWorldgenEditorFocus();
                return true;
            } else if (keyCode == 259) {
                // The first Backspace after focusing clears the whole prefilled value instead of
                // removing only its last character.
                if (this.worldgenEditorReplaceOnNextChar) {
                    this.worldgenEditorEditText = "";
                    this.worldgenEditorReplaceOnNextChar = false;
                    this.worldgenEditorEditInvalid = false;
                    return true;
                } else {
                    if (!this.worldgenEditorEditText.isEmpty()) {
                        this.worldgenEditorEditText = this.worldgenEditorEditText.substring(0, this.worldgenEditorEditText.length() - 1);
                        this.worldgenEditorEditInvalid = false;
                    }

                    return true;
                }
            } else {
                if (keyCode == 261) {
                    this.worldgenEditorEditText = "";
                    this.worldgenEditorReplaceOnNextChar = false;
                    this.worldgenEditorEditInvalid = false;
                }

                // Any other key is consumed while an editor control has focus, so it does not
                // reach other handlers.
                return true;
            }
        } else {
            this.commitWorldgenEditorEdit();
            return true;
        }
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (this.previewNoticeVisible) {
            return true;
        } else if (this.seedInputFocused) {
            boolean handled = this.seedInput.charTyped(event);
            if (handled) {
                this.markInteraction();
            }

            // Characters are consumed even when the box rejects them, so typing into the seed
            // field never reaches other controls.
            return true;
        } else if (this.biomeSearchFocused) {
            return this.appendBiomeSearchCharacter(event);
        } else if (this.worldgenEditorFocusedControlId == null) {
            return false;
        } else {
            // Only characters accepted as number input are appended; the first one after focusing
            // replaces the prefilled value.
            if (isWorldgenEditorNumberChar(event.codepoint())) {
                if (this.worldgenEditorReplaceOnNextChar) {
                    this.worldgenEditorEditText = "";
                    this.worldgenEditorReplaceOnNextChar = false;
                }

                this.worldgenEditorEditText = this.worldgenEditorEditText + event.codepointAsString();
                this.worldgenEditorEditInvalid = false;
            }

            return true;
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, this.getMessage());
    }

    private void ensurePreviewContext() {
        String fingerprint = this.settingsFingerprint();
        if (this.previewContext == null || !Objects.equals(fingerprint, this.contextFingerprint)) {
            // This is true only when the context is null but the fingerprint still matches, which
            // is the retry path after a failed build or a closed session.
            boolean sameWorldgenSettings = Objects.equals(fingerprint, this.contextFingerprint);
            // Fallback tiles are kept when the fingerprint is unchanged or when an editor reload
            // or preview mode switch triggered the rebuild, because those tiles still show a
            // usable approximation until new ones arrive.
            boolean keepFallbackTiles = this.worldgenEditorReloadPending || this.worldgenPreviewModeSwitchPending || sameWorldgenSettings;
            // Resources are reset before the new scheduler is created, so the old scheduler is
            // already closed and no worker from it can deliver into the new tile cache.
            this.resetPreviewResourcesForContextRebuild(fingerprint, keepFallbackTiles);
            if (!keepFallbackTiles) {
                this.previewCache.invalidate();
            }

            this.tileScheduler = new TileScheduler(this.previewWorkerLimit);
            this.contextFingerprint = fingerprint;
            this.worldgenEditorReloadPending = false;
            this.worldgenPreviewModeSwitchPending = false;
            this.lastRequestFingerprint = null;
            this.currentDrawSpacing = -1;
            // This captures the generation after any invalidation above, so later comparisons see
            // the rebuilt state as current.
            this.localCacheGeneration = this.previewCache.generation();

            try {
                this.previewContext = WorldCreationPreviewContext.build(this.screen, this.uiState, this.worldgenEditor, this.worldgenPreviewEditsEnabled);
                this.pruneSelectedBiomes();
                this.statusMessage = this.previewContext.limitation();
                // Scalar map modes fall back to biomes when the new context cannot sample them, so
                // the widget never keeps a mode the context rejects.
                if (this.activeMode.samplesScalarData() && !this.previewContext.supportsScalarModes()) {
                    this.activeMode = MapModeRegistry.biomes();
                }
            } catch (RuntimeException exception) {
                this.closeSessionResources();
                this.previewContext = null;
                this.statusMessage = "Preview unavailable: " + exception.getMessage();
                SeedViewer.LOGGER.warn("Failed to build world-creation seed preview context", exception);
            }
        }
    }

    private void closeSessionResources() {
        this.tileTextureUpdater.clear();
        if (this.tileScheduler != null) {
            this.tileScheduler.close();
            this.tileScheduler = null;
        }

        this.tileCache.clear();
        this.clearRetainedTileCaches();
        this.previewContext = null;
        this.activeTileCacheKey = null;
        this.lastRequestFingerprint = null;
        this.currentDrawSpacing = -1;
        this.fallbackSampleY = Integer.MIN_VALUE;
    }

    private void resetPreviewResourcesForContextRebuild(String nextTileCacheKey, boolean keepFallbackTiles) {
        this.tileTextureUpdater.clear();
        if (this.tileScheduler != null) {
            this.tileScheduler.close();
            this.tileScheduler = null;
        }

        TileCache previousTileCache = this.tileCache;
        if (this.activeTileCacheKey != null) {
            // The outgoing cache is parked under its own key so that switching back to these
            // settings can reuse its tiles; a different cache already stored under that key is
            // cleared first so its textures are not leaked.
            TileCache replaced = this.retainedTileCaches.put(this.activeTileCacheKey, previousTileCache);
            if (replaced != null && replaced != previousTileCache) {
                replaced.clear();
            }
        }

        // A cache parked earlier for the incoming key is reused; otherwise a new one with room for
        // 360 tiles is created.
        TileCache retainedTarget = this.retainedTileCaches.remove(nextTileCacheKey);
        TileCache nextTileCache = retainedTarget != null ? retainedTarget : new TileCache(360);
        // Without fallback tiles every cache except the incoming one is cleared, including the one
        // just parked.
        if (!keepFallbackTiles) {
            previousTileCache.clear();
            this.clearRetainedTileCaches();
        }

        this.tileCache = nextTileCache;
        this.activeTileCacheKey = nextTileCacheKey;
        // Pruning runs after the incoming cache is removed from the map, so the active cache is
        // never cleared here.
        this.pruneRetainedTileCaches();
        this.previewContext = null;
        this.lastRequestFingerprint = null;
        this.currentDrawSpacing = -1;
        this.fallbackSampleY = Integer.MIN_VALUE;
    }

    private void clearRetainedTileCaches() {
        for (TileCache cache : this.retainedTileCaches.values()) {
            cache.clear();
        }

        this.retainedTileCaches.clear();
    }

    private void pruneRetainedTileCaches() {
        // At most four inactive caches are retained; each removed cache is cleared before it is
        // dropped.
        while (this.retainedTileCaches.size() > 4) {
            Map.Entry<String, TileCache> eldest = this.retainedTileCaches.entrySet().iterator().next();
            TileCache cache = eldest.getValue();
            this.retainedTileCaches.remove(eldest.getKey());
            cache.clear();
        }
    }

    /**
     * The fingerprint mixes identity hashes of the settings, dimension registry, overworld
     * generator and biome source, so any replacement of those objects forces a context rebuild
     * even when their contents are equal.
     */
    private String settingsFingerprint() {
        WorldCreationContext settings = this.uiState.getSettings();
        String preset = this.uiState.getWorldType().preset() == null
            ? "custom"
            : this.uiState.getWorldType().preset().unwrapKey().map(key -> key.identifier().toString()).orElse("custom");
        return settings.options().seed() + "|" + preset + "|context=" + System.identityHashCode(settings) + "|dimensions=" + System
                .identityHashCode(settings.datapackDimensions())
            + "|" + settings.selectedDimensions().hashCode() + "|generator=" + overworldGeneratorIdentity(settings) + "|" + settings.dataConfiguration().hashCode()
            + "|preview=" + this.activeWorldgenPreviewFingerprint();
    }

    private static String overworldGeneratorIdentity(WorldCreationContext settings) {
        LevelStem overworld = (LevelStem)settings.selectedDimensions().dimensions().get(LevelStem.OVERWORLD);
        // A world with no overworld stem still yields a stable fingerprint part instead of
        // failing.
        if (overworld == null) {
            return "none";
        }

        return System.identityHashCode(overworld.generator())
            + ":"
            + System.identityHashCode(overworld.generator().getBiomeSource());
    }

    private String activeWorldgenPreviewFingerprint() {
        // Edits count toward the fingerprint only while they are enabled and active, so toggling
        // edits off returns to the same key as the unedited settings.
        return this.worldgenPreviewEditsEnabled && this.worldgenEditor.hasActiveEdits() ? "edited:" + this.worldgenEditor.fingerprint() : "original";
    }

    private void uploadCompletedTiles() {
        if (this.tileScheduler != null) {
            // Stale textures are dropped before polling, so a queue filled under an older
            // generation is not uploaded alongside the fresh results.
            this.tileTextureUpdater.discardStale(this.tileScheduler.generation(), this.previewCache.generation());

            // At most 256 completed results are taken per call, which bounds the work done in one
            // frame; the rest stay queued for later calls.
            for (int handled = 0; handled < 256; handled++) {
                TileResult result = this.tileScheduler.pollCompleted();
                if (result == null) {
                    break;
                }

                // Results are uploaded only when both the scheduler generation and the preview
                // cache generation still match, so tiles that finish after a scheduler restart or
                // a cache invalidation never reach the texture cache.
                if (result.generation() == this.tileScheduler.generation() && result.cacheGeneration() == this.previewCache.generation()) {
                    this.tileTextureUpdater.enqueue(result);
                }
            }

            this.tileTextureUpdater
                .upload(
                    this.tileCache,
                    "create_world/tile_",
                    (entry, sampleIndex) -> this.activeMode.samplesBiomeData()
                        ? BiomeSelectionFilter.colorAt(entry, sampleIndex, this.selectedBiomeIds)
                        : entry.colorAt(sampleIndex),
                    this.camera.centerX(),
                    this.camera.centerZ()
                );
            // Eviction spares the keys currently being drawn, so tiles on screen are not freed
            // while they are still in use.
            if (this.tileCache.needsEviction()) {
                this.tileCache.evictIfNeeded(this.protectedDrawKeys());
            }
        }
    }

    private void requestVisibleTiles() {
        if (this.previewContext != null && this.tileScheduler != null) {
            PreviewTileSampler tileSampler = this.activeTileSampler();
            if (tileSampler == null) {
                return;
            }

            WorldBounds bounds = this.visibleWorldBounds();
            int settledSpacing = this.targetSampleSpacing(bounds);
            SamplingQuality settledQuality = this.settledSamplingQuality();
            boolean settled = this.detailedSamplingSettled();
            SeedPreviewWidget.RequestFingerprint fingerprint = SeedPreviewWidget.RequestFingerprint.from(
                bounds, settledSpacing, settledQuality, this.viewport, settled
            );
            // A changed request fingerprint starts a new request epoch in the scheduler.
            if (!fingerprint.equals(this.lastRequestFingerprint)) {
                this.tileScheduler.advanceRequestEpoch();
                this.lastRequestFingerprint = fingerprint;
            }

            // New tiles are only requested once detailed sampling has settled.
            if (!settled) {
                return;
            }

            List<TileRequest> requests = new ArrayList<>();
            this.collectVisibleTileRequests(bounds, settledSpacing, settledQuality, requests);
            this.collectCoverageTileRequests(bounds, settledSpacing, settledQuality, requests);
            this.submitTileRequests(requests, tileSampler);
        }
    }

    private void collectVisibleTileRequests(WorldBounds bounds, int spacing, SamplingQuality quality, List<TileRequest> requests) {
        // Each tile spans 256 samples, so a spacing of 4 makes one tile cover 1024 blocks along
        // each axis.
        int worldSize = 256 * spacing;
        int minTileX = TileMath.minVisibleTile(bounds.minX(), worldSize);
        int maxTileX = TileMath.maxVisibleTile(bounds.maxX(), worldSize);
        int minTileZ = TileMath.minVisibleTile(bounds.minZ(), worldSize);
        int maxTileZ = TileMath.maxVisibleTile(bounds.maxZ(), worldSize);

        for (long tile : this.orderedTileCoordinates(minTileX, maxTileX, minTileZ, maxTileZ, spacing)) {
            this.collectTileRequest(TileMath.unpackTileX(tile), TileMath.unpackTileZ(tile), spacing, quality, requests);
        }
    }

    private void collectCoverageTileRequests(WorldBounds bounds, int targetSpacing, SamplingQuality quality, List<TileRequest> requests) {
        // Coverage tiles use four times the target spacing, capped at 1024; for example a target
        // of 64 gives 256, while a target of 512 gives 1024.
        int coverageSpacing = Math.min(targetSpacing * 4, 1024);
        // No coverage pass runs when the cap leaves the spacing no coarser than the target, or
        // when every visible tile at the target spacing is already present.
        if (coverageSpacing <= targetSpacing || this.visibleTilesReady(bounds, targetSpacing)) {
            return;
        }

        Map<Integer, Set<Long>> drawableCoords = this.drawableTileCoordsBySpacing();
        if (drawableCoords.isEmpty()) {
            return;
        }

        Map<Long, Integer> uncoveredByParent = TileMath.uncoveredTargetTilesByCoverageParent(
            drawableCoords, bounds, targetSpacing, coverageSpacing
        );
        List<Map.Entry<Long, Integer>> parents = new ArrayList<>(uncoveredByParent.entrySet());
        parents.sort((left, right) -> this.compareTilePositions(left.getKey(), right.getKey(), coverageSpacing));

        for (Map.Entry<Long, Integer> parent : parents) {
            // A coarse parent tile is requested only when at least six of its target tiles are
            // still uncovered, so small gaps wait for the detailed tiles instead.
            if (parent.getValue() >= 6) {
                this.collectTileRequest(
                    TileMath.unpackTileX(parent.getKey()), TileMath.unpackTileZ(parent.getKey()), coverageSpacing, quality, requests
                );
            }
        }
    }

    private Map<Integer, Set<Long>> drawableTileCoordsBySpacing() {
        Map<Integer, Set<Long>> coords = new HashMap<>();
        this.addDrawableTileCoords(coords, this.sampleY);
        // Tiles from the previous sample height also count as coverage while a height change is
        // still being filled in; the sentinel means there is no such height.
        if (fallbackSampleY != Integer.MIN_VALUE && fallbackSampleY != sampleY) {
            this.addDrawableTileCoords(coords, fallbackSampleY);
        }
        return coords;
    }

    private void addDrawableTileCoords(Map<Integer, Set<Long>> coords, int tileSampleY) {
        for (Map.Entry<Integer, List<PreviewTile>> entry : this.tileCache.drawableTilesBySpacing(
            this.previewContext.dimensionId(), this.activeLayerId(), tileSampleY
        ).entrySet()) {
            for (PreviewTile tile : entry.getValue()) {
                // Only tiles at the settled quality count as drawable coverage, so lower-quality
                // tiles do not suppress coverage requests.
                if (tile.key().quality() == this.settledSamplingQuality()) {
                    coords.computeIfAbsent(entry.getKey(), ignored -> new HashSet<>()).add(TileMath.packTile(tile.key().tileX(), tile.key().tileZ()));
                }
            }
        }
    }

    private List<Long> orderedTileCoordinates(int minTileX, int maxTileX, int minTileZ, int maxTileZ, int spacing) {
        List<Long> coordinates = new ArrayList<>((maxTileX - minTileX + 1) * (maxTileZ - minTileZ + 1));
        for (int tileZ = minTileZ; tileZ <= maxTileZ; tileZ++) {
            for (int tileX = minTileX; tileX <= maxTileX; tileX++) {
                coordinates.add(TileMath.packTile(tileX, tileZ));
            }
        }

        // Tiles are requested nearest to the camera centre first, so the middle of the view fills
        // in before the edges.
        coordinates.sort((left, right) -> this.compareTilePositions(left, right, spacing));
        return coordinates;
    }

    /**
     * Ties in distance are broken by angle around the camera and then by Z and X, which gives a
     * total, repeatable order.
     */
    private int compareTilePositions(long left, long right, int spacing) {
        int leftX = TileMath.unpackTileX(left);
        int leftZ = TileMath.unpackTileZ(left);
        int rightX = TileMath.unpackTileX(right);
        int rightZ = TileMath.unpackTileZ(right);
        int distanceCompare = Double.compare(
            this.tileCenterDistanceSquared(leftX, leftZ, spacing), this.tileCenterDistanceSquared(rightX, rightZ, spacing)
        );
        if (distanceCompare != 0) {
            return distanceCompare;
        } else {
            int angleCompare = Double.compare(this.tileCenterAngle(leftX, leftZ, spacing), this.tileCenterAngle(rightX, rightZ, spacing));
            if (angleCompare != 0) {
                return angleCompare;
            } else {
                int zCompare = Integer.compare(leftZ, rightZ);
                return zCompare != 0 ? zCompare : Integer.compare(leftX, rightX);
            }
        }
    }

    private double tileCenterDistanceSquared(int tileX, int tileZ, int spacing) {
        int worldSize = 256 * spacing;
        double dx = (tileX + 0.5D) * worldSize - this.camera.centerX();
        double dz = (tileZ + 0.5D) * worldSize - this.camera.centerZ();
        return dx * dx + dz * dz;
    }

    private double tileCenterAngle(int tileX, int tileZ, int spacing) {
        int worldSize = 256 * spacing;
        double dx = (tileX + 0.5D) * worldSize - this.camera.centerX();
        double dz = (tileZ + 0.5D) * worldSize - this.camera.centerZ();
        // Passing dx and the negated dz to atan2 puts angle 0 on the negative Z axis, growing
        // towards positive X; negative results are shifted into the range 0 to 2π.
        double angle = Math.atan2(dx, -dz);
        return angle < 0.0D ? angle + (Math.PI * 2) : angle;
    }

    /**
     * The fingerprint records the visible tile range rather than exact bounds, so panning inside
     * the same tiles does not start a new request epoch.
     */
    private record RequestFingerprint(
        int settledSpacing, SamplingQuality settledQuality, int viewportWidth, int viewportHeight,
        int settledMinTileX, int settledMaxTileX, int settledMinTileZ, int settledMaxTileZ,
        boolean settled
    ) {
        static SeedPreviewWidget.RequestFingerprint from(
            WorldBounds bounds, int settledSpacing, SamplingQuality settledQuality,
            MapViewport viewport, boolean settled
        ) {
            // Visible tile range at the settled spacing.
            int settledWorldSize = 256 * settledSpacing;
            return new SeedPreviewWidget.RequestFingerprint(
                settledSpacing,
                settledQuality,
                viewport.width(),
                viewport.height(),
                TileMath.minVisibleTile(bounds.minX(), settledWorldSize),
                TileMath.maxVisibleTile(bounds.maxX(), settledWorldSize),
                TileMath.minVisibleTile(bounds.minZ(), settledWorldSize),
                TileMath.maxVisibleTile(bounds.maxZ(), settledWorldSize),
                settled
            );
        }
    }
}
