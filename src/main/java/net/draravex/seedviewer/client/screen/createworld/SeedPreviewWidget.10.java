package net.draravex.seedviewer.client.screen.createworld;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.draravex.seedviewer.Config;
import net.draravex.seedviewer.client.cache.PreviewTileCache;
import net.draravex.seedviewer.client.layer.MapMode;
import net.draravex.seedviewer.client.layer.MapModeRegistry;
import net.draravex.seedviewer.client.map.MapCamera;
import net.draravex.seedviewer.client.map.MapViewport;
import net.draravex.seedviewer.client.map.WorldBounds;
import net.draravex.seedviewer.client.model.BiomeCatalog;
import net.draravex.seedviewer.client.tile.BiomeSample;
import net.draravex.seedviewer.client.tile.PreviewQuality;
import net.draravex.seedviewer.client.tile.PreviewTile;
import net.draravex.seedviewer.client.tile.PreviewTileSampler;
import net.draravex.seedviewer.client.tile.SamplingQuality;
import net.draravex.seedviewer.client.tile.TileCache;
import net.draravex.seedviewer.client.tile.TileMath;
import net.draravex.seedviewer.client.tile.TileScheduler;
import net.draravex.seedviewer.client.util.ARGB;
import net.draravex.seedviewer.client.worldgen.NoiseMapType;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;

public final class SeedPreviewWidget extends AbstractWidget implements SeedPreviewLifecycle, AutoCloseable {
    private static final EnumSet<NoiseMapType> NOISE_TYPES = EnumSet.allOf(NoiseMapType.class);

    private final PreviewTileCache previewCache = new PreviewTileCache(256);
    private final MapCamera camera = new MapCamera(0.0, 0.0, 0.16);
    private final Set<String> selectedBiomeIds = new HashSet<>();

    private TileCache tileCache = new TileCache(360);
    @Nullable
    private TileScheduler tileScheduler;
    @Nullable
    private WorldCreationPreviewContext previewContext;
    private MapViewport viewport = MapViewport.EMPTY;

    private MapMode activeMode = MapModeRegistry.biomes();
    private final int sampleYMax = Config.maxPreviewHeight();
    private int sampleY = snapSampleY(sampleYMax);
    private int currentDrawSpacing = -1;
    private int fallbackSampleY = Integer.MIN_VALUE;
    private long localCacheGeneration;
    private long modeMessageUntil;
    private long lastInteractionMs;
    private String modeMessage = "";
    private PreviewQuality previewQuality = PreviewQuality.configured();
    private int previewWorkerLimit = Config.defaultCpuThreads();
    private boolean ySliderDragging;
    private boolean worldgenEditorOpen;
    @Nullable
    private RequestFingerprint lastRequestFingerprint;

    private HoverInfo hoverInfo(double mouseX, double mouseY) {
        var hoverX = this.camera.screenToWorldX(mouseX, this.viewport.x(), this.viewport.width());
        var hoverZ = this.camera.screenToWorldZ(mouseY, this.viewport.y(), this.viewport.height());
        // Flooring, not casting, keeps negative coordinates on the right block: -0.5 becomes -1,
        // not 0.
        int blockX = (int) Math.floor(hoverX);
        int blockZ = (int) Math.floor(hoverZ);
        if (this.previewContext == null) {
            return new HoverInfo(blockX, blockZ, null, null, null);
        }
        List<Integer> spacings = finestToCoarsestSpacings(visibleWorldBounds());
        // A mode can request both biome and scalar data. The color is looked up if either kind is
        // sampled.
        var biomeSample = this.activeMode.samplesBiomeData()
                ? this.tileCache.sampleAt(this.previewContext.dimensionId(), activeLayerId(), this.sampleY, blockX, blockZ, spacings)
                : null;
        var color = !this.activeMode.samplesBiomeData() && !this.activeMode.samplesScalarData()
                ? null
                : this.tileCache.colorAt(this.previewContext.dimensionId(), activeLayerId(), this.sampleY, blockX, blockZ, spacings);
        var scalarValue = this.activeMode.samplesScalarData()
                ? this.tileCache.scalarAt(this.previewContext.dimensionId(), activeLayerId(), this.sampleY, blockX, blockZ, spacings)
                : null;
        return new HoverInfo(blockX, blockZ, biomeSample, color, scalarValue);
    }

    @Nullable
    private PreviewTileSampler activeTileSampler() {
        if (this.previewContext == null) {
            return null;
        }
        if (this.activeMode.samplesBiomeData()) {
            return this.previewContext.biomeTileSampler();
        }
        if (this.activeMode.samplesScalarData()) {
            return NoiseMapType.fromModeId(this.activeMode.id())
                    .map(this.previewContext::scalarTileSampler)
                    .orElse(null);
        }
        return null;
    }

    private void selectMapMode(MapMode mode) {
        if (!modeSelectable(mode)) {
            showModeMessage("Unavailable for this generator");
            return;
        }
        if (mode.id().equals(this.activeMode.id())) {
            markInteraction();
            return;
        }
        this.activeMode = mode;
        // Switching modes discards the cached tiles and the Y fallback, because neither belongs to
        // the new layer. Clearing the fingerprint makes the next request go out even if the view
        // has not moved.
        this.lastRequestFingerprint = null;
        this.currentDrawSpacing = -1;
        this.fallbackSampleY = Integer.MIN_VALUE;
        if (this.tileScheduler != null) {
            this.tileScheduler.cancelStaleWork();
        }
        this.tileCache.clear();
        markInteraction();
    }

    private void setPreviewQuality(PreviewQuality quality) {
        if (this.previewQuality == quality) {
            markInteraction();
            return;
        }
        this.previewQuality = quality;
        this.lastRequestFingerprint = null;
        this.currentDrawSpacing = -1;
        if (this.tileScheduler != null) {
            this.tileScheduler.cancelStaleWork();
        }
        // A quality change keeps the cached tiles so they can still be drawn, and only drops
        // pending uploads. A mode change, by contrast, clears everything.
        this.tileCache.clearUploadPending();
        markInteraction();
    }

    private void setPreviewWorkerLimit(int workerLimit) {
        int clamped = TileScheduler.clampWorkerLimit(workerLimit);
        if (this.previewWorkerLimit == clamped) {
            markInteraction();
            return;
        }
        this.previewWorkerLimit = clamped;
        if (this.tileScheduler != null) {
            this.tileScheduler.setWorkerLimit(this.previewWorkerLimit);
        }
        markInteraction();
    }

    private void refreshBiomeSelectionFilter() {
        this.lastRequestFingerprint = null;
        this.currentDrawSpacing = -1;
        this.fallbackSampleY = Integer.MIN_VALUE;
        if (this.tileScheduler != null) {
            this.tileScheduler.cancelStaleWork();
        }
        this.tileCache.clear();
    }

    private void pruneSelectedBiomes() {
        if (this.previewContext == null || this.selectedBiomeIds.isEmpty()) {
            return;
        }
        Set<String> generatedIds = new HashSet<>();
        for (BiomeCatalog.Entry entry : this.previewContext.biomeCatalog().generated()) {
            generatedIds.add(entry.id());
        }
        // The filter is refreshed only if at least one selected ID is no longer generated by the
        // current context.
        if (this.selectedBiomeIds.removeIf(id -> !generatedIds.contains(id))) {
            refreshBiomeSelectionFilter();
        }
    }

    private boolean modeSelectable(MapMode mode) {
        if (!mode.samplesScalarData()) {
            return true;
        }
        // A scalar mode is selectable only with a context and a scalar sampler for its noise type.
        // Non-scalar modes are always selectable.
        return this.previewContext != null && NoiseMapType.fromModeId(mode.id())
                .filter(NOISE_TYPES::contains)
                .map(this.previewContext::scalarTileSampler)
                .isPresent();
    }

    private void showModeMessage(String message) {
        this.modeMessage = message;
        // The message stays up for 1.6 seconds from now.
        this.modeMessageUntil = System.currentTimeMillis() + 1_600L;
        markInteraction();
    }

    private void setSampleY(int nextY) {
        nextY = snapSampleY(nextY);
        if (nextY == this.sampleY) {
            return;
        }
        // Keep the current layer drawable as a fallback while the new Y level loads.
        if (this.previewContext != null && !this.tileCache.drawableTilesBySpacing(this.previewContext.dimensionId(), activeLayerId(), this.sampleY).isEmpty()) {
            this.fallbackSampleY = this.sampleY;
        }
        this.sampleY = nextY;
        this.lastRequestFingerprint = null;
        this.currentDrawSpacing = -1;
        if (this.tileScheduler != null) {
            this.tileScheduler.cancelStaleWork();
        }
        this.tileCache.clearUploadPending();
        markInteraction();
    }

    private void centerOnOrigin() {
        this.camera.setCenter(0.0, 0.0);
        this.currentDrawSpacing = -1;
        if (this.tileScheduler != null) {
            // Panning needs only a new request epoch, not a cache clear, because tiles at the same
            // level stay valid.
            this.tileScheduler.advanceRequestEpoch();
        }
        markInteraction();
    }

    private void updateViewport() {
        // Two pixels are inset on each side and two at the bottom. Width and height never drop
        // below 1, which keeps screen-to-world division defined.
        var next = new MapViewport(getX() + 2, getY(), Math.max(1, getWidth() - 4), Math.max(1, getHeight() - 2));
        if (!next.equals(this.viewport)) {
            this.viewport = next;
            this.currentDrawSpacing = -1;
        }
    }

    private int progressBarY() {
        return editorTabButtonY();
    }

    private int progressBarAreaLeft() {
        // The left edge starts after the editor tabs and at least 8 pixels into the viewport, but
        // never past right - 1.
        return Math.min(this.viewport.right() - 1, Math.max(this.viewport.x() + 8, editorTabStripRight()));
    }

    private int progressBarAreaRight(int areaLeft) {
        return Math.max(areaLeft + 1, this.viewport.right() - 1);
    }

    private void syncCacheGeneration() {
        long currentGeneration = this.previewCache.generation();
        // A full reset happens only when the shared cache generation has moved since the last
        // sync. Calling this repeatedly does nothing extra.
        if (currentGeneration == this.localCacheGeneration) {
            return;
        }
        this.localCacheGeneration = currentGeneration;
        this.lastRequestFingerprint = null;
        this.currentDrawSpacing = -1;
        this.fallbackSampleY = Integer.MIN_VALUE;
        if (this.tileScheduler != null) {
            this.tileScheduler.cancelStaleWork();
        }
        this.tileCache.clear();
    }

    private WorldBounds visibleWorldBounds() {
        double x0 = this.camera.screenToWorldX(this.viewport.x(), this.viewport.x(), this.viewport.width());
        double x1 = this.camera.screenToWorldX(this.viewport.right(), this.viewport.x(), this.viewport.width());
        double z0 = this.camera.screenToWorldZ(this.viewport.y(), this.viewport.y(), this.viewport.height());
        double z1 = this.camera.screenToWorldZ(this.viewport.bottom(), this.viewport.y(), this.viewport.height());
        return new WorldBounds(Math.min(x0, x1), Math.min(z0, z1), Math.max(x0, x1), Math.max(z0, z1));
    }

    private List<Integer> progressiveSpacings(WorldBounds bounds) {
        return List.of(targetSampleSpacing(bounds));
    }

    private List<Integer> finestToCoarsestSpacings(WorldBounds bounds) {
        return progressiveSpacings(bounds);
    }

    private int targetSampleSpacing(WorldBounds bounds) {
        return targetSampleSpacing(bounds, this.previewQuality.samplesPerScreenPixel());
    }

    private SamplingQuality settledSamplingQuality() {
        return this.previewQuality.samplingQuality();
    }

    private int targetSampleSpacing(WorldBounds bounds, double samplesPerScreenPixel) {
        double blocksPerPixel = 1.0 / this.camera.pixelsPerBlock();
        // The block distance between samples is never below 1. For example, 0.25 pixels per block
        // gives 4 blocks per pixel. At 0.5 samples per screen pixel, that means 8 blocks per
        // sample, so the loop below settles on spacing 8.
        double targetBlocksPerSample = Math.max(1.0, blocksPerPixel / samplesPerScreenPixel);
        int spacing = 1;
        // Spacing stays a power of two and is capped at 1024. Both loops stop at the cap even if
        // the tile count is still above 420.
        while (spacing < targetBlocksPerSample && spacing < 1024) {
            spacing *= 2;
        }
        // Coarsen further while too many tiles would be visible.
        while (TileMath.visibleTileCountForViewport(bounds, spacing) > 420 && spacing < 1024) {
            spacing *= 2;
        }
        return spacing;
    }

    private boolean visibleTilesReady(WorldBounds bounds, int spacing) {
        // A tile covers 256 samples per side, so its world width is 256 times the spacing. For
        // example, spacing 4 gives 1024-block tiles.
        int worldSize = 256 * spacing;
        int minTileX = TileMath.minVisibleTile(bounds.minX(), worldSize);
        int maxTileX = TileMath.maxVisibleTile(bounds.maxX(), worldSize);
        int minTileZ = TileMath.minVisibleTile(bounds.minZ(), worldSize);
        int maxTileZ = TileMath.maxVisibleTile(bounds.maxZ(), worldSize);
        for (int tileZ = minTileZ; tileZ <= maxTileZ; tileZ++) {
            for (int tileX = minTileX; tileX <= maxTileX; tileX++) {
                PreviewTile tile = drawableTile(tileX, tileZ, spacing);
                // One missing or unready tile makes the whole view count as not ready. An empty
                // tile range returns true.
                if (tile == null || !tile.isReady()) {
                    return false;
                }
            }
        }
        return true;
    }

    private static int readableColor(int color) {
        int red = color >> 16 & 255;
        int green = color >> 8 & 255;
        int blue = color & 255;
        int max = Math.max(red, Math.max(green, blue));
        // Colors whose brightest channel is below 130 are scaled up until that channel reaches
        // 130, keeping the hue. The max of 1 guards pure black, which stays black.
        if (max < 130) {
            double scale = 130.0 / Math.max(1, max);
            red = Math.min(255, (int) Math.round(red * scale));
            green = Math.min(255, (int) Math.round(green * scale));
            blue = Math.min(255, (int) Math.round(blue * scale));
        }
        return ARGB.color(255, red, green, blue);
    }

    private static int biomeRowFill(int biomeColor, boolean selected, boolean hovered, boolean selectable) {
        int base = selectable ? ARGB.color(235, 22, 25, 29) : ARGB.color(210, 18, 20, 23);
        // Selected rows show the most biome color and unselectable rows the least. Hover adds
        // 0.08, reaching 0.76 at most, which is still below the clamp in blendOpaque.
        float weight = selected ? 0.68F : selectable ? 0.38F : 0.22F;
        if (hovered) {
            weight += 0.08F;
        }
        return blendOpaque(base, biomeColor, weight);
    }

    private static int blendOpaque(int first, int second, float secondWeight) {
        // The weight is clamped to [0, 1] and alpha is forced opaque. Only the RGB channels of
        // both inputs are mixed.
        secondWeight = Math.max(0.0F, Math.min(1.0F, secondWeight));
        float firstWeight = 1.0F - secondWeight;
        return ARGB.color(
                255,
                Math.round((first >> 16 & 255) * firstWeight + (second >> 16 & 255) * secondWeight),
                Math.round((first >> 8 & 255) * firstWeight + (second >> 8 & 255) * secondWeight),
                Math.round((first & 255) * firstWeight + (second & 255) * secondWeight)
        );
    }

    private static String formatScalar(float value) {
        return String.format(Locale.ROOT, "%.3f", value);
    }

    private static int percent(float value) {
        // Clamped to [0, 1] and floored, so 0.999 reports 99 and only a full 1.0 reports 100.
        return (int) Math.floor(Math.max(0.0F, Math.min(1.0F, value)) * 100.0F);
    }

    private boolean detailedSamplingSettled() {
        // Detailed sampling waits for 80 ms without interaction and for the Y slider to be
        // released.
        return !this.ySliderDragging && System.currentTimeMillis() - this.lastInteractionMs >= 80L;
    }

    private void markInteraction() {
        this.lastInteractionMs = System.currentTimeMillis();
    }

    private String activeLayerId() {
        return this.activeMode.cacheLayerId();
    }

    private int ySliderX() {
        return controlX();
    }

    private int ySliderY() {
        return Math.max(ySliderMinimumY(), centerButtonY() - 6 - ySliderHeight());
    }

    private int ySliderHeight() {
        int available = centerButtonY() - 6 - ySliderMinimumY();
        int minimum = 2 * 3 + 1;
        // The height is at least 7: the 3-pixel inset at each end plus one pixel of track. It is
        // at most 136, even if less space is available.
        return Math.max(minimum, Math.min(2 * 68, available));
    }

    private int ySliderMinimumY() {
        int modeTop = viewport.y() + 18 + 10;
        return modeTop + 2;
    }

    private int yForSampleY(int yLevel) {
        int top = ySliderY() + 3;
        int bottom = ySliderY() + ySliderHeight() - 3;
        // Maps sampleYMax to the top of the track and -64 to the bottom. With sampleYMax 320, y =
        // 128 gives (320 - 128) / 384 = 0.5, the middle of the track. The divisor is zero if
        // sampleYMax equals -64.
        double normalized = (double) (this.sampleYMax - yLevel) / (this.sampleYMax - -64);
        return (int) Math.round(top + normalized * (bottom - top));
    }

    private void updateSampleYFromSlider(double mouseY) {
        int top = ySliderY() + 3;
        int bottom = ySliderY() + ySliderHeight() - 3;
        // The divisor is floored at 1 so a collapsed track cannot divide by zero. The result is
        // clamped, so drags past either end pin the level to sampleYMax or to -64.
        double normalized = (mouseY - top) / Math.max(1.0, bottom - top);
        normalized = Math.max(0.0, Math.min(1.0, normalized));
        int nextY = (int) Math.round(this.sampleYMax - normalized * (this.sampleYMax - -64));
        setSampleY(nextY);
    }

    // Clamps to [-64, sampleYMax] and snaps to 16-block steps above -64.
    private int snapSampleY(int yLevel) {
        yLevel = Math.max(-64, Math.min(this.sampleYMax, yLevel));
        // Offsets from the -64 floor are rounded to the nearest multiple of 16. With sampleYMax
        // 320, an input of 70 gives 134 / 16 = 8.375, which rounds to 8 steps, or y = 64. The
        // second clamp matters when sampleYMax is not on a 16-block step: rounding up could
        // otherwise land above it.
        int snappedSteps = (int) Math.round((yLevel - -64) / 16.0);
        return Math.max(-64, Math.min(this.sampleYMax, -64 + snappedSteps * 16));
    }

    private boolean ySliderContains(double mouseX, double mouseY) {
        int x = ySliderX();
        int y = ySliderY();
        // The hit area extends 3 pixels past each side of the 13-pixel-wide slider, which makes it
        // easier to grab.
        return mouseX >= x - 3 && mouseX < x + 13 + 3
                && mouseY >= y && mouseY < y + ySliderHeight();
    }

    private boolean centerButtonContains(double mouseX, double mouseY) {
        int x = centerButtonX();
        int y = centerButtonY();
        return mouseX >= x - 2 && mouseX < x + 13 + 2
                && mouseY >= y - 2 && mouseY < y + 13 + 2;
    }

    private int centerButtonX() {
        return controlX() + 0;
    }

    private int centerButtonY() {
        return viewport.bottom() - 8 - 13;
    }

    private int controlX() {
        return viewport.right() - 8 - (5 * 2 + 3);
    }

    private int overlayLeftX() {
        int inset = (worldgenEditorOpen ? worldgenEditorPanelWidth() : 0) + 8;
        // The overlay moves right past the editor panel when the panel is open, but always leaves
        // at least 96 pixels before the viewport's right edge.
        return Math.max(viewport.x() + 8, Math.min(viewport.right() - 96, viewport.x() + inset));
    }

    private record PreviewNoticeLayout(
            int x,
            int y,
            int width,
            int height,
            int buttonX,
            int buttonY,
            List<FormattedCharSequence> dataDrivenLines,
            List<FormattedCharSequence> previewOnlyLines
    ) {
        int right() {
            return x + width;
        }

        int bottom() {
            return y + height;
        }

        int buttonRight() {
            return buttonX + 84;
        }

        int buttonBottom() {
            return buttonY + 18;
        }
    }

    private record RequestFingerprint(
            int settledSpacing,
            SamplingQuality settledQuality,
            int viewportWidth,
            int viewportHeight,
            int settledMinTileX,
            int settledMaxTileX,
            int settledMinTileZ,
            int settledMaxTileZ,
            boolean settled
    ) {
        static RequestFingerprint from(WorldBounds bounds, int settledSpacing, SamplingQuality settledQuality,
                                       MapViewport viewport, boolean settled) {
            // The tile range is computed at the settled spacing, so requests are only redone when
            // that range, the size, the quality or the settled state changes.
            int settledWorldSize = 256 * settledSpacing;
            return new RequestFingerprint(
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

    private record HoverInfo(int blockX, int blockZ, @Nullable BiomeSample sample, @Nullable Integer color, @Nullable Float scalarValue) {
    }

    private record EditorTreeRow(String key, String label, int depth, boolean folder, @Nullable String documentId) {
    }

    private record EditorDocumentViewState(int verticalScroll, int horizontalScroll) {
    }

    private static final class EditorTreeNode {
        private final String key;
        private final String label;
        private final boolean folder;
        @Nullable
        private final String documentId;
        private final List<EditorTreeNode> children = new ArrayList<>();

        private EditorTreeNode(String key, String label, boolean folder, @Nullable String documentId) {
            this.key = key;
            this.label = label;
            this.folder = folder;
            this.documentId = documentId;
        }

        private String key() {
            return this.key;
        }

        private String label() {
            return this.label;
        }

        private boolean folder() {
            return this.folder;
        }

        @Nullable
        private String documentId() {
            return this.documentId;
        }

        private List<EditorTreeNode> children() {
            return this.children;
        }

        // Returns the existing child with this key, or adds a new one.
        private EditorTreeNode child(String key, String label, boolean folder, @Nullable String documentId) {
            // Lookup is by key only. An existing child keeps its original label, folder flag and
            // document ID.
            for (EditorTreeNode child : this.children) {
                if (child.key.equals(key)) {
                    return child;
                }
            }
            EditorTreeNode child = new EditorTreeNode(key, label, folder, documentId);
            this.children.add(child);
            return child;
        }

        // Folders first, then case-insensitive by label, recursively.
        private void sort() {
            this.children.sort((left, right) -> {
                // Folders sort before files. Ties are broken by label ignoring case.
                if (left.folder != right.folder) {
                    return left.folder ? -1 : 1;
                }
                return left.label.compareToIgnoreCase(right.label);
            });
            for (EditorTreeNode child : this.children) {
                child.sort();
            }
        }
    }

    private record EditorControlGroup(String name, String label, int depth, int startIndex, int endIndex, boolean leaf) {
        int size() {
            return endIndex - startIndex;
        }
    }

    private static final class EditorControlGroupBuilder {
        private final String name;
        private final String label;
        private final int depth;
        private final boolean leaf;
        private int startIndex;
        private int endIndex;

        private EditorControlGroupBuilder(String name, String label, int depth, int startIndex, int endIndex,
                                          boolean leaf) {
            this.name = name;
            this.label = label;
            this.depth = depth;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.leaf = leaf;
        }

        private void include(int startIndex, int endIndex) {
            // The range only ever widens to cover each included span.
            this.startIndex = Math.min(this.startIndex, startIndex);
            this.endIndex = Math.max(this.endIndex, endIndex);
        }

        private EditorControlGroup toGroup() {
            return new EditorControlGroup(this.name, this.label, this.depth, this.startIndex, this.endIndex, this.leaf);
        }
    }

    private record LoadingProgress(double detailWeight, double totalWeight) {
        private static final LoadingProgress EMPTY = new LoadingProgress(0.0, 0.0);

        float detailPercent() {
            return percent(detailWeight);
        }

        // Fraction of the total weight, clamped to [0, 1].
        private float percent(double weight) {
            // A total of zero or less reports 0 rather than dividing by zero.
            return totalWeight <= 0.0 ? 0.0F : (float) Math.max(0.0, Math.min(1.0, weight / totalWeight));
        }
    }

    private enum EditorTab {
        WORLDGEN("Worldgen"),
        BIOMES("Biomes"),
        VIEWS("Settings");

        private final String displayName;

        EditorTab(String displayName) {
            this.displayName = displayName;
        }

        String displayName() {
            return this.displayName;
        }
    }

}
