package net.draravex.seedviewer.client.screen.createworld;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.draravex.seedviewer.Config;
import net.draravex.seedviewer.client.cache.PreviewCacheEntry;
import net.draravex.seedviewer.client.cache.PreviewCacheKey;
import net.draravex.seedviewer.client.cache.PreviewTileCache;
import net.draravex.seedviewer.client.cache.PreviewTileDerivation;
import net.draravex.seedviewer.client.map.MapCamera;
import net.draravex.seedviewer.client.map.MapViewport;
import net.draravex.seedviewer.client.map.WorldBounds;
import net.draravex.seedviewer.client.tile.PreviewTile;
import net.draravex.seedviewer.client.tile.PreviewTileSampler;
import net.draravex.seedviewer.client.tile.SamplingQuality;
import net.draravex.seedviewer.client.tile.TileCache;
import net.draravex.seedviewer.client.tile.TileKey;
import net.draravex.seedviewer.client.tile.TileMath;
import net.draravex.seedviewer.client.tile.TileRequest;
import net.draravex.seedviewer.client.tile.TileScheduler;
import net.draravex.seedviewer.client.util.ARGB;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;

public final class SeedPreviewWidget extends AbstractWidget implements SeedPreviewLifecycle, AutoCloseable {
    private static final Identifier SPAWN_LOCATION_TEXTURE = Identifier.fromNamespaceAndPath("seedviewer", "textures/gui/spawn_location.png");

    private final PreviewTileCache previewCache = new PreviewTileCache(256);
    private final MapCamera camera = new MapCamera(0.0, 0.0, 0.16);
    private TileCache tileCache = new TileCache(360);
    @Nullable private TileScheduler tileScheduler;
    @Nullable private WorldCreationPreviewContext previewContext;
    private MapViewport viewport = MapViewport.EMPTY;
    private int sampleY = snapSampleY(this.sampleYMax);
    private int currentDrawSpacing = -1;
    private int fallbackSampleY = Integer.MIN_VALUE;
    private boolean previewNoticeVisible = !Config.worldCreationNoticeDismissed();

    private void collectTileRequest(int tileX, int tileZ, int spacing, SamplingQuality quality, List<TileRequest> requests) {
        TileKey key = new TileKey(this.previewContext.dimensionId(), tileX, tileZ, this.sampleY, spacing, this.activeLayerId(), quality);
        PreviewTile existing = this.tileCache.get(key);
        // Nothing is queued for a key whose tile is already ready, waiting for texture upload, or
        // already in the scheduler. This keeps repeated frames from submitting duplicate work.
        if ((existing != null && (existing.isReady() || existing.isUploadPending())) || this.tileScheduler.isQueued(key)) {
            return;
        }
        PreviewCacheKey cacheKey = PreviewCacheKey.from(key, this.previewContext.worldIdentity(), this.previewContext.worldgenIdentity());
        PreviewCacheEntry cached = this.previewCache.get(cacheKey);
        // A hit in the persistent preview cache skips sampling entirely. The tile is marked
        // upload-pending and handed to the scheduler tagged with the cache generation.
        if (cached != null) {
            this.tileCache.putUploadPending(key, cached);
            this.tileScheduler.publishCached(key, cached, this.previewCache.generation());
            return;
        }
        // Derivation is only tried for full-detail tiles (pixel stride 1) when the preview cache
        // reports that it holds what is needed. Derived tiles bypass the sorted request list.
        if (quality.pixelStride() == 1 && PreviewTileDerivation.canDerive(this.previewCache, cacheKey)) {
            this.tileCache.getOrCreate(key);
            this.tileScheduler.submitDerivation(key, cacheKey, this.focusBlockDistance(key), this.previewCache);
            return;
        }
        // Everything else is collected and submitted later in priority order, with the block
        // distance from the focus as priority and the angle as tie-break.
        requests.add(new TileRequest(key, this.focusBlockDistance(key), this.focusAngle(key)));
    }

    private int focusBlockDistance(TileKey key) {
        double distanceSquared = this.tileCenterDistanceSquared(key.tileX(), key.tileZ(), key.sampleSpacing());
        // The distance is rounded and clamped so huge offsets saturate at Integer.MAX_VALUE
        // instead of overflowing when cast to int.
        return (int) Math.min((long) Integer.MAX_VALUE, Math.round(Math.sqrt(distanceSquared)));
    }

    private double focusAngle(TileKey key) {
        return this.tileCenterAngle(key.tileX(), key.tileZ(), key.sampleSpacing());
    }

    private void submitTileRequests(List<TileRequest> requests, PreviewTileSampler tileSampler) {
        // Nearer tiles are submitted first. Tiles at equal distance are ordered by angle, giving a
        // stable sweep around the focus.
        requests.sort((a, b) -> {
            int priorityCompare = Integer.compare(a.priority(), b.priority());
            return priorityCompare != 0 ? priorityCompare : Double.compare(a.angle(), b.angle());
        });
        for (TileRequest request : requests) {
            // The tile entry is created before submission so the cache already has a slot for the
            // key when the scheduler reports back.
            this.tileCache.getOrCreate(request.key());
            PreviewCacheKey cacheKey = PreviewCacheKey.from(request.key(), this.previewContext.worldIdentity(), this.previewContext.worldgenIdentity());
            int worldSize = request.key().worldSize();
            this.tileScheduler.submit(
                request.key(),
                cacheKey,
                request.priority(),
                (double)this.camera.centerX() / worldSize,
                (double)this.camera.centerZ() / worldSize,
                tileSampler,
                this.previewCache
            );
        }
    }

    private void drawViewportBackground(GuiGraphicsExtractor graphics) {
        graphics.fill(this.viewport.x(), this.viewport.y(), this.viewport.right(), this.viewport.bottom(), ARGB.color(255, 12, 14, 16));
    }

    private void drawViewportBorder(GuiGraphicsExtractor graphics) {
        int outerLeft = this.viewport.x() - 2;
        int outerRight = this.viewport.right() + 2;
        int verticalTop = this.viewport.y();
        int verticalBottom = this.viewport.bottom();
        // The outer two-pixel columns on each side, with the viewport's own top, bottom and side
        // edges drawn inside it below.
        graphics.fill(outerLeft, verticalTop, outerLeft + 1, verticalBottom, 872_415_231);
        graphics.fill(outerLeft + 1, verticalTop, outerLeft + 2, verticalBottom, -1_090_519_040);
        graphics.fill(outerRight - 2, verticalTop, outerRight - 1, verticalBottom, -1_090_519_040);
        graphics.fill(outerRight - 1, verticalTop, outerRight, verticalBottom, 872_415_231);
        graphics.fill(this.viewport.x(), this.viewport.y(), this.viewport.right(), this.viewport.y() + 1, -12_696_502);
        graphics.fill(this.viewport.x(), this.viewport.bottom() - 1, this.viewport.right(), this.viewport.bottom(), -15_591_396);
        graphics.fill(this.viewport.x(), this.viewport.y(), this.viewport.x() + 1, this.viewport.bottom() - 1, -12_696_502);
        graphics.fill(this.viewport.right() - 1, this.viewport.y() + 1, this.viewport.right(), this.viewport.bottom() - 1, -15_591_396);
    }

    private void drawTiles(GuiGraphicsExtractor graphics) {
        WorldBounds bounds = this.visibleWorldBounds();
        int targetSpacing = this.targetSampleSpacing(bounds);
        Map<Integer, List<PreviewTile>> drawableBySpacing = this.tileCache.drawableTilesBySpacing(
            this.previewContext.dimensionId(),
            this.activeLayerId(),
            this.sampleY
        );
        List<Integer> drawSpacings = this.compositeDrawSpacings(bounds, targetSpacing, drawableBySpacing);
        boolean targetReady = this.visibleTilesReady(bounds, targetSpacing);
        graphics.enableScissor(this.viewport.x(), this.viewport.y(), this.viewport.right(), this.viewport.bottom());
        // Draw tiles from the previous sample height underneath while the target spacing at the
        // new height is not fully ready, so the map does not go blank after a height change. The
        // fallback is skipped when it equals the current height or was never set.
        if (!targetReady && this.fallbackSampleY != this.sampleY && this.fallbackSampleY != Integer.MIN_VALUE) {
            Map<Integer, List<PreviewTile>> fallbackBySpacing = this.tileCache.drawableTilesBySpacing(
                this.previewContext.dimensionId(),
                this.activeLayerId(),
                this.fallbackSampleY
            );
            for (int spacing : this.compositeDrawSpacings(bounds, targetSpacing, fallbackBySpacing)) {
                this.drawAvailableTilesForSpacing(graphics, bounds, spacing, fallbackBySpacing.getOrDefault(spacing, List.of()));
            }
        }
        // Spacings come back ordered farthest from the target first, so the closest spacing is
        // painted last and lands on top of coarser or finer tiles already drawn.
        for (int spacing : drawSpacings) {
            this.drawAvailableTilesForSpacing(graphics, bounds, spacing, drawableBySpacing.getOrDefault(spacing, List.of()));
        }
        // Only once every visible tile at the target spacing is ready does that spacing become the
        // one protected with a guard ring, and the fallback height is cleared so later frames stop
        // drawing it.
        if (targetReady) {
            this.currentDrawSpacing = targetSpacing;
            this.fallbackSampleY = Integer.MIN_VALUE;
        }
        graphics.disableScissor();
    }

    private List<Integer> compositeDrawSpacings(
        WorldBounds bounds,
        int targetSpacing,
        Map<Integer, List<PreviewTile>> drawableBySpacing
    ) {
        List<Integer> spacings = new ArrayList<>();
        for (Map.Entry<Integer, List<PreviewTile>> entry : drawableBySpacing.entrySet()) {
            if (this.hasReadyTileForSpacing(bounds, entry.getValue())) {
                TileMath.addDistinct(spacings, entry.getKey());
            }
        }
        // The target spacing is always included, even with no ready tiles, so it keeps its place
        // in the order.
        TileMath.addDistinct(spacings, targetSpacing);
        // Sort by descending distance from the target spacing, with larger spacings first on ties.
        // The draw loop relies on this order to paint the best-matching tiles last.
        spacings.sort((left, right) -> {
            int distanceCompare = Double.compare(
                TileMath.spacingDistance(targetSpacing, right),
                TileMath.spacingDistance(targetSpacing, left)
            );
            return distanceCompare != 0 ? distanceCompare : Integer.compare(right, left);
        });
        return spacings;
    }

    private boolean hasReadyTileForSpacing(WorldBounds bounds, List<PreviewTile> drawableTiles) {
        for (PreviewTile tile : drawableTiles) {
            if (tile.key().quality() == this.settledSamplingQuality() && TileMath.tileOverlaps(bounds, tile.key())) {
                return true;
            }
        }
        return false;
    }

    private boolean drawAvailableTilesForSpacing(
        GuiGraphicsExtractor graphics,
        WorldBounds bounds,
        int spacing,
        List<PreviewTile> drawableTiles
    ) {
        // Each tile is 256 samples wide, so its world width in blocks is 256 times the spacing,
        // e.g. spacing 4 gives 1024 blocks.
        int worldSize = 256 * spacing;
        // Floor, not truncation, keeps the origin tile correct for negative coordinates: -1 / 1024
        // lands in tile -1, not 0.
        int originTileX = (int)Math.floor((double)this.camera.centerX() / worldSize);
        int originTileZ = (int)Math.floor((double)this.camera.centerZ() / worldSize);
        double originWorldX = (double)originTileX * worldSize;
        double originWorldZ = (double)originTileZ * worldSize;
        double originScreenX = this.camera.worldToScreenX(originWorldX, this.viewport.x(), this.viewport.width());
        double originScreenY = this.camera.worldToScreenY(originWorldZ, this.viewport.y(), this.viewport.height());
        // After this scale, one local unit is one sample, so tiles are blitted at multiples of 256
        // relative to the origin tile. This avoids float precision loss far from world origin.
        float screenPixelsPerSample = (float)((double)spacing * this.camera.pixelsPerBlock());
        boolean drewAny = false;
        graphics.pose().pushMatrix();
        graphics.pose().translate((float)originScreenX, (float)originScreenY);
        graphics.pose().scale(screenPixelsPerSample, screenPixelsPerSample);
        for (PreviewTile tile : drawableTiles) {
            // Only tiles at the settled sampling quality that overlap the view and already have a
            // texture are drawn. Other qualities at the same spacing are skipped.
            if (tile.key().quality() == this.settledSamplingQuality()
                && TileMath.tileOverlaps(bounds, tile.key())
                && tile.textureId() != null) {
                // Local offsets are measured in samples from the tile that contains the camera
                // center.
                int localX = (tile.key().tileX() - originTileX) * 256;
                int localY = (tile.key().tileZ() - originTileZ) * 256;
                drawTileTexture(graphics, tile, localX, localY);
                drewAny = true;
            }
        }
        graphics.pose().popMatrix();
        return drewAny;
    }

    @Nullable
    private PreviewTile drawableTile(int tileX, int tileZ, int spacing) {
        if (this.previewContext == null) {
            return null;
        }
        TileKey detailedKey = this.detailedTileKey(tileX, tileZ, spacing);
        return this.tileCache.get(detailedKey);
    }

    private TileKey detailedTileKey(int tileX, int tileZ, int spacing) {
        return new TileKey(
            Objects.requireNonNull(this.previewContext).dimensionId(),
            tileX,
            tileZ,
            this.sampleY,
            spacing,
            this.activeLayerId(),
            this.settledSamplingQuality()
        );
    }

    private static void drawTileTexture(GuiGraphicsExtractor graphics, PreviewTile tile, int x, int y) {
        Identifier textureId = tile.textureId();
        if (textureId == null) {
            return;
        }
        graphics.blit(RenderPipelines.GUI_TEXTURED, textureId, x, y, 0.0f, 0.0f, 256, 256, 256, 256, 256, 256);
    }

    private Set<TileKey> protectedDrawKeys() {
        if (this.previewContext == null) {
            return Set.of();
        }
        WorldBounds bounds = this.visibleWorldBounds();
        Set<TileKey> protectedKeys = new HashSet<>();
        // Protected keys cover every spacing that might be drawn: the progressive spacings, the
        // spacing currently drawn, and any spacing that already has drawable tiles at this height.
        List<Integer> spacings = new ArrayList<>(this.progressiveSpacings(bounds));
        if (this.currentDrawSpacing > 0) {
            TileMath.addDistinct(spacings, this.currentDrawSpacing);
        }
        for (int spacing : this.tileCache.drawableTilesBySpacing(this.previewContext.dimensionId(), this.activeLayerId(), this.sampleY).keySet()) {
            TileMath.addDistinct(spacings, spacing);
        }
        for (int spacing : spacings) {
            this.addProtectedTileRange(protectedKeys, bounds, spacing, 0, this.sampleY);
        }
        if (this.currentDrawSpacing > 0) {
            // Also protect a one-tile ring around the visible area at the spacing currently drawn.
            this.addProtectedTileRange(protectedKeys, bounds, this.currentDrawSpacing, 1, this.sampleY);
        }
        // While a fallback height is active, its drawable tiles stay protected too, so the
        // underlay drawn in drawTiles is not evicted mid-transition.
        if (this.fallbackSampleY != Integer.MIN_VALUE && this.fallbackSampleY != this.sampleY) {
            for (int spacing : this.tileCache.drawableTilesBySpacing(this.previewContext.dimensionId(), this.activeLayerId(), this.fallbackSampleY).keySet()) {
                this.addProtectedTileRange(protectedKeys, bounds, spacing, 0, this.fallbackSampleY);
            }
        }
        return protectedKeys;
    }

    /**
     * Builds keys at the settled quality for all tiles covering the bounds, widened by guardTiles
     * on each side. With a guard of 1, a 3x2 visible range becomes 5x4.
     */
    private void addProtectedTileRange(Set<TileKey> protectedKeys, WorldBounds bounds, int spacing, int guardTiles, int protectedSampleY) {
        if (this.previewContext == null) {
            return;
        }
        int worldSize = 256 * spacing;
        int minTileX = TileMath.minVisibleTile(bounds.minX(), worldSize) - guardTiles;
        int maxTileX = TileMath.maxVisibleTile(bounds.maxX(), worldSize) + guardTiles;
        int minTileZ = TileMath.minVisibleTile(bounds.minZ(), worldSize) - guardTiles;
        int maxTileZ = TileMath.maxVisibleTile(bounds.maxZ(), worldSize) + guardTiles;
        for (int tileZ = minTileZ; tileZ <= maxTileZ; tileZ++) {
            for (int tileX = minTileX; tileX <= maxTileX; tileX++) {
                protectedKeys.add(new TileKey(
                    this.previewContext.dimensionId(),
                    tileX,
                    tileZ,
                    protectedSampleY,
                    spacing,
                    this.activeLayerId(),
                    this.settledSamplingQuality()
                ));
            }
        }
    }

    private void drawOriginMarker(GuiGraphicsExtractor graphics) {
        double screenX = this.camera.worldToScreenX(0.0, this.viewport.x(), this.viewport.width());
        double screenY = this.camera.worldToScreenY(0.0, this.viewport.y(), this.viewport.height());
        // The spawn marker is drawn only when the world origin projects inside the viewport. The
        // scissor still clips the 10-pixel icon at the edges.
        if (!this.viewport.contains(screenX, screenY)) {
            return;
        }
        graphics.enableScissor(this.viewport.x(), this.viewport.y(), this.viewport.right(), this.viewport.bottom());
        graphics.pose().pushMatrix();
        graphics.pose().translate((float)screenX, (float)screenY);
        graphics.blit(RenderPipelines.GUI_TEXTURED, SPAWN_LOCATION_TEXTURE, -5, -5, 0.0f, 0.0f, 10, 10, 10, 10, 10, 10);
        graphics.pose().popMatrix();
        graphics.disableScissor();
    }

    private void drawOverlays(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        this.drawYSlider(graphics, mouseX, mouseY);
        this.drawCenterButton(graphics);
        // The hover info box is suppressed while the pointer is over the worldgen editor, so the
        // two do not overlap.
        if (!this.worldgenEditorContains(mouseX, mouseY)) {
            this.drawHoverInfoBox(graphics, mouseX, mouseY);
        }
        this.drawWorldgenEditor(graphics, mouseX, mouseY);
        this.drawEditorCompareToggle(graphics, this.compareToggleX(), this.compareToggleY());
        this.drawLoadingProgress(graphics, mouseX, mouseY);
        this.drawCompareToggleTooltip(graphics, Minecraft.getInstance().font, mouseX, mouseY);
    }

    private void drawPreviewNotice(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        PreviewNoticeLayout layout = this.previewNoticeLayout();
        Font font = Minecraft.getInstance().font;
        boolean buttonHovered = this.previewNoticeButtonContains(mouseX, mouseY);
        // The notice is drawn in a later stratum so it covers the map and all overlays, with a
        // translucent dim over the whole viewport.
        graphics.nextStratum();
        graphics.fill(this.viewport.x(), this.viewport.y(), this.viewport.right(), this.viewport.bottom(), ARGB.color(150, 0, 0, 0));
        // A drop shadow offset by 3 pixels behind the panel.
        graphics.fill(layout.x() + 3, layout.y() + 3, layout.right() + 3, layout.bottom() + 3, ARGB.color(150, 0, 0, 0));
        graphics.fill(layout.x(), layout.y(), layout.right(), layout.bottom(), ARGB.color(250, 20, 24, 28));
        this.drawBorder(graphics, layout.x(), layout.y(), layout.width(), layout.height(), ARGB.color(255, 96, 108, 120));
        int textX = layout.x() + 12;
        int textY = layout.y() + 12;
        graphics.centeredText(font, Component.translatable("screen.seedviewer.world_creation_notice.title"), layout.x() + layout.width() / 2, textY, ARGB.color(255, 245, 247, 250));
        // The vertical offsets here (12, 9, 4, 1, 6) must match the sum in previewNoticeLayout, or
        // the button drawn at buttonY will overlap or drift from the text.
        textY += font.lineHeight + 9;
        textY = this.drawPreviewNoticeSection(graphics, font, Component.translatable("screen.seedviewer.world_creation_notice.data_driven.title"), layout.dataDrivenLines(), textX, textY);
        textY += 6;
        this.drawPreviewNoticeSection(graphics, font, Component.translatable("screen.seedviewer.world_creation_notice.preview_only.title"), layout.previewOnlyLines(), textX, textY);
        int buttonFill = buttonHovered ? ARGB.color(255, 58, 66, 74) : ARGB.color(255, 38, 44, 50);
        int buttonBorder = buttonHovered ? ARGB.color(255, 220, 228, 236) : ARGB.color(255, 122, 134, 146);
        graphics.fill(layout.buttonX(), layout.buttonY(), layout.buttonRight(), layout.buttonBottom(), buttonFill);
        this.drawBorder(graphics, layout.buttonX(), layout.buttonY(), 84, 18, buttonBorder);
        // Text is centered in the 84x18 button, nudged down one pixel.
        graphics.centeredText(font, Component.translatable("screen.seedviewer.world_creation_notice.confirm"), layout.buttonX() + 42, layout.buttonY() + (18 - font.lineHeight) / 2 + 1, ARGB.color(255, 245, 247, 250));
    }

    private int drawPreviewNoticeSection(GuiGraphicsExtractor graphics, Font font, Component heading, List<FormattedCharSequence> bodyLines, int x, int y) {
        graphics.text(font, heading, x, y, ARGB.color(255, 255, 211, 120));
        y += font.lineHeight + 4;
        for (FormattedCharSequence line : bodyLines) {
            graphics.text(font, line, x, y, ARGB.color(255, 205, 214, 222));
            y += font.lineHeight + 1;
        }
        return y;
    }

    private PreviewNoticeLayout previewNoticeLayout() {
        Font font = Minecraft.getInstance().font;
        // The panel is at most 360 wide, with 24 pixels of margin on each side in the viewport,
        // but never less than 1, so font splitting always gets a positive width.
        int width = Math.max(1, Math.min(360, this.viewport.width() - 48));
        int textWidth = Math.max(1, width - 24);
        List<FormattedCharSequence> dataDrivenLines = font.split(Component.translatable("screen.seedviewer.world_creation_notice.data_driven.body"), textWidth);
        List<FormattedCharSequence> previewOnlyLines = font.split(Component.translatable("screen.seedviewer.world_creation_notice.preview_only.body"), textWidth);
        int sectionHeadingHeight = font.lineHeight + 4;
        int dataDrivenHeight = dataDrivenLines.size() * (font.lineHeight + 1);
        int previewOnlyHeight = previewOnlyLines.size() * (font.lineHeight + 1);
        // The height is the sum of top padding, title, gaps, both sections, a 10-pixel gap, the
        // 18-pixel button and 12 pixels of bottom padding. For example, a lineHeight of 9 with 2
        // and 3 body lines gives 12+9+9+13+20+6+13+30+10+18+12 = 152.
        int height = 12
            + font.lineHeight
            + 9
            + sectionHeadingHeight
            + dataDrivenHeight
            + 6
            + sectionHeadingHeight
            + previewOnlyHeight
            + 10
            + 18
            + 12;
        int x = this.viewport.x() + (this.viewport.width() - width) / 2;
        // If the panel is taller than the viewport, it is pinned to the top instead of getting a
        // negative offset.
        int y = this.viewport.y() + Math.max(0, (this.viewport.height() - height) / 2);
        int buttonX = x + (width - 84) / 2;
        // The button sits 12 pixels above the panel bottom.
        int buttonY = y + height - 12 - 18;
        return new PreviewNoticeLayout(x, y, width, height, buttonX, buttonY, dataDrivenLines, previewOnlyLines);
    }

    /**
     * The layout is rebuilt on every check, so hit testing always follows the current viewport
     * size. The right and bottom edges are exclusive.
     */
    private boolean previewNoticeButtonContains(double mouseX, double mouseY) {
        PreviewNoticeLayout layout = this.previewNoticeLayout();
        return mouseX >= layout.buttonX()
            && mouseX < layout.buttonRight()
            && mouseY >= layout.buttonY()
            && mouseY < layout.buttonBottom();
    }

    private void dismissPreviewNotice() {
        this.previewNoticeVisible = false;
        // The dismissal is persisted to the config so the notice stays hidden for later widgets,
        // since the field starts from that setting.
        Config.dismissWorldCreationNotice();
        this.playEditorTabClickSound();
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
            return this.x + this.width;
        }

        int bottom() {
            return this.y + this.height;
        }

        int buttonRight() {
            return this.buttonX + 84;
        }

        int buttonBottom() {
            return this.buttonY + 18;
        }
    }
}
