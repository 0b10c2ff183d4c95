package net.draravex.seedviewer.client.screen.createworld;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.draravex.seedviewer.Config;
import net.draravex.seedviewer.client.cache.PreviewTileCache;
import net.draravex.seedviewer.client.layer.MapMode;
import net.draravex.seedviewer.client.layer.MapModeRegistry;
import net.draravex.seedviewer.client.map.MapCamera;
import net.draravex.seedviewer.client.map.MapViewport;
import net.draravex.seedviewer.client.map.WorldBounds;
import net.draravex.seedviewer.client.tile.PreviewQuality;
import net.draravex.seedviewer.client.tile.SamplingQuality;
import net.draravex.seedviewer.client.tile.TileCache;
import net.draravex.seedviewer.client.tile.TileMath;
import net.draravex.seedviewer.client.tile.TileScheduler;
import net.draravex.seedviewer.client.tile.TileTextureUpdater;
import net.draravex.seedviewer.client.worldgen.NoiseMapType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public final class SeedPreviewWidget extends AbstractWidget implements SeedPreviewLifecycle, AutoCloseable {
    private static final int LEFT_BUTTON = 0;
    private static final int RIGHT_BUTTON = 1;
    private static final int MAX_CACHE_TILES = 360;
    private static final int COVERAGE_SPACING_FACTOR = 4;
    private static final int COVERAGE_MIN_UNCOVERED_TILES = 6;
    private static final int MAX_TILE_RESULTS_PER_FRAME = 256;
    private static final int MAX_FINE_VISIBLE_TILES = 420;
    private static final int MAX_SAMPLE_SPACING = 1024;
    private static final int SAMPLE_Y_MIN = -64;
    private static final int STEPPED_Y_INCREMENT = 16;
    private static final int CONTROL_WIDTH = 13;
    private static final int CONTROL_MARGIN = 8;
    private static final int CONTROL_GAP = 6;
    private static final int Y_SLIDER_VERTICAL_PADDING = 3;
    private static final int Y_SLIDER_MAX_HEIGHT = 136;
    private static final int Y_SLIDER_VALUE_OFFSET = 10;
    private static final int Y_SLIDER_HEADER_GAP = 2;
    private static final int CENTER_BUTTON_SIZE = 13;
    private static final int CENTER_ICON_SIZE = 9;
    private static final int CENTER_TEXTURE_SIZE = 15;
    private static final int PANE_SEPARATOR_GAP = 2;
    private static final int PANE_SIDE_BORDER_WIDTH = 2;
    private static final int PANE_SEPARATOR_SHADOW = -1090519040;
    private static final int PANE_SEPARATOR_HIGHLIGHT = 872415231;
    private static final int PANE_VIEWPORT_BORDER = -12696502;
    private static final int PANE_MAP_EDGE = -15591396;
    private static final int EDITOR_PANEL_WIDTH = 240;
    private static final int EDITOR_PANEL_MIN_WIDTH = 220;
    private static final int EDITOR_HEADER_HEIGHT = 18;
    private static final int EDITOR_COMPARE_BUTTON_SIZE = 13;
    private static final int EDITOR_COMPARE_ICON_SIZE = 11;
    private static final int SEED_PROGRESS_LABEL_MIN_WIDTH = 54;
    private static final int SEED_PROGRESS_LABEL_RIGHT_OFFSET = 6;
    private static final int SEED_INPUT_MAX_LENGTH = 32;
    private static final long SEED_DOUBLE_CLICK_MS = 300L;
    private static final int EDITOR_TAB_BUTTON_WIDTH = 56;
    private static final int EDITOR_TAB_BUTTON_HEIGHT = 18;
    private static final int EDITOR_TAB_BUTTON_GAP = 0;
    private static final int EDITOR_TAB_BUTTON_X_OFFSET = 1;
    private static final int EDITOR_TAB_BUTTON_Y_OFFSET = 0;
    private static final int EDITOR_PANE_LEFT_INSET = 1;
    private static final int EDITOR_PANE_BOTTOM_INSET = 1;
    private static final int EDITOR_TAB_FILL = -436207616;
    private static final int EDITOR_TAB_FILL_HOVERED = -285212672;
    private static final int SEED_PROGRESS_FILL_EMPTY = 1711276032;
    private static final int EDITOR_TAB_BORDER = 1728053247;
    private static final int EDITOR_TAB_BORDER_HOVERED = -1;
    private static final int EDITOR_TAB_BORDER_SHADOW = -1090519040;
    private static final int MAX_RETAINED_TILE_CACHES = 4;
    private static final int EDITOR_ROW_HEIGHT = 23;
    private static final int EDITOR_GROUP_HEIGHT = 17;
    private static final int EDITOR_SCROLL_STEP = 20;
    private static final int EDITOR_VALUE_WIDTH = 84;
    private static final int EDITOR_EXPLORER_ROW_HEIGHT = 12;
    private static final int EDITOR_JSON_LINE_HEIGHT = 10;
    private static final int EDITOR_JSON_HEADER_HEIGHT = 20;
    private static final int EDITOR_JSON_GUTTER_WIDTH = 34;
    private static final int EDITOR_ACTION_BAR_HEIGHT = 31;
    private static final int EDITOR_JSON_HORIZONTAL_SCROLLBAR_HEIGHT = 9;
    private static final int EDITOR_BUTTON_WIDTH = 54;
    private static final int EDITOR_BUTTON_HEIGHT = 18;
    private static final int EDITOR_BUTTON_GAP = 6;
    private static final int EDITOR_SCROLLBAR_WIDTH = 5;
    private static final int EDITOR_SCROLLBAR_MARGIN = 5;
    private static final int EDITOR_SCROLLBAR_MIN_HANDLE = 18;
    private static final int SETTINGS_QUALITY_ROW_HEIGHT = 24;
    private static final int SETTINGS_QUALITY_SLIDER_WIDTH = 80;
    private static final int SETTINGS_PREVIEW_ICON_SIZE = 11;
    private static final int SETTINGS_WORKER_ROW_HEIGHT = 24;
    private static final int SETTINGS_WORKER_SLIDER_WIDTH = 80;
    private static final int SETTINGS_CPU_ICON_SIZE = 11;
    private static final int SETTINGS_CONTENT_BOTTOM_PADDING = 10;
    private static final int PREVIEW_NOTICE_MAX_WIDTH = 360;
    private static final int PREVIEW_NOTICE_HORIZONTAL_MARGIN = 24;
    private static final int PREVIEW_NOTICE_PADDING = 12;
    private static final int PREVIEW_NOTICE_BUTTON_WIDTH = 84;
    private static final int PREVIEW_NOTICE_BUTTON_HEIGHT = 18;
    private static final int BIOME_SECTION_HEADER_HEIGHT = 17;
    private static final int BIOME_ROW_HEIGHT = 16;
    private static final int BIOME_LIST_TOP_PADDING = 8;
    private static final int BIOME_LIST_SECTION_GAP = 7;
    private static final int EDITOR_COMPARE_TEXTURE_SIZE = 16;
    private static final int SPAWN_MARKER_SIZE = 10;
    private static final long DETAILED_SAMPLE_SETTLE_MS = 80L;
    private static final long MODE_MESSAGE_MS = 1600L;

    private static final EnumSet<NoiseMapType> NOISE_TYPES = EnumSet.allOf(NoiseMapType.class);
    private static final Identifier WORLD_TEXTURE = Identifier.fromNamespaceAndPath("seedviewer",
            "textures/gui/world.png");
    private static final Identifier WORLD_EDITED_TEXTURE = Identifier.fromNamespaceAndPath("seedviewer",
            "textures/gui/world_edited.png");
    private static final Identifier SPAWN_LOCATION_TEXTURE = Identifier.fromNamespaceAndPath("seedviewer",
            "textures/gui/spawn_location.png");
    private static final Identifier PREVIEW_ICON_TEXTURE = Identifier.fromNamespaceAndPath("seedviewer",
            "textures/gui/preview.png");
    private static final Identifier CPU_ICON_TEXTURE = Identifier.fromNamespaceAndPath("seedviewer",
            "textures/gui/cpu.png");
    private static final Identifier LOCATION_ICON_TEXTURE = Identifier.fromNamespaceAndPath("seedviewer",
            "textures/gui/location.png");

    private final CreateWorldScreen screen;
    private final WorldCreationUiState uiState;
    private final PreviewTileCache previewCache = new PreviewTileCache(256);
    private final WorldgenEditorState worldgenEditor = new WorldgenEditorState();
    private final MapCamera camera = new MapCamera(0.0, 0.0, 0.16);
    private final Map<String, TileCache> retainedTileCaches = new HashMap<>();
    private final Map<String, EditorDocumentViewState> editorJsonDocumentViewStates = new HashMap<>();
    private final Set<String> selectedBiomeIds = new HashSet<>();
    private final TileTextureUpdater tileTextureUpdater = new TileTextureUpdater();

    private String biomeSearchQuery = "";
    private final EditBox seedInput;

    private TileCache tileCache = new TileCache(MAX_CACHE_TILES);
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
    private final int sampleYMax = Config.maxPreviewHeight();
    /**
     * The starting sample height is the configured maximum snapped to the slider's steps; the
     * field initializer order matters because sampleYMax must already be set.
     */
    private int sampleY = snapSampleY(sampleYMax);
    /**
     * -1 marks that no tiles have been drawn at any spacing yet.
     */
    private int currentDrawSpacing = -1;
    /**
     * Integer.MIN_VALUE marks that no fallback height has been chosen yet.
     */
    private int fallbackSampleY = Integer.MIN_VALUE;
    private long localCacheGeneration;
    private long modeMessageUntil;
    private long lastInteractionMs;
    private long lastSeedInputClickMs;
    private String modeMessage = "";
    private PreviewQuality previewQuality = PreviewQuality.configured();
    private int previewWorkerLimit = Config.defaultCpuThreads();
    private boolean sessionActive;
    private boolean dragging;
    private boolean ySliderDragging;
    private boolean worldgenPreviewEditsEnabled = true;
    private boolean worldgenPreviewModeSwitchPending;
    private boolean worldgenEditorReloadPending;
    private boolean worldgenEditorOpen;
    private EditorTab worldgenEditorTab = EditorTab.WORLDGEN;
    private final Set<String> worldgenEditorExpandedGroups = new HashSet<>();
    private final Set<String> editorExpandedFolders = new HashSet<>();
    @Nullable
    private List<WorldgenEditorState.Control> worldgenEditorCachedGroupControls;
    private List<EditorControlGroup> worldgenEditorCachedGroups = List.of();
    @Nullable
    private String selectedWorldgenDocumentId;
    @Nullable
    private String openWorldgenDocumentId;
    @Nullable
    private String selectedWorldgenFolderKey;
    private int worldgenEditorScroll;
    private int editorExplorerScroll;
    private int editorJsonHorizontalScroll;
    private boolean worldgenEditorScrollDragging;
    private boolean editorJsonHorizontalScrollDragging;
    private boolean settingsQualitySliderDragging;
    private boolean settingsWorkerSliderDragging;
    private boolean previewNoticeVisible = !Config.worldCreationNoticeDismissed();
    private boolean biomeSearchFocused;
    private boolean seedInputFocused;
    private int worldgenEditorScrollDragOffset;
    private int editorJsonHorizontalScrollDragOffset;
    private double dragAnchorWorldX;
    private double dragAnchorWorldZ;
    @Nullable
    private String worldgenEditorFocusedControlId;
    private String worldgenEditorEditText = "";
    private boolean worldgenEditorEditInvalid;
    private boolean worldgenEditorReplaceOnNextChar;
    @Nullable
    private RequestFingerprint lastRequestFingerprint;

    @Nullable
    private String activeTileCacheKey;
    @Nullable
    private List<WorldgenEditorState.Document> cachedTreeRowDocuments;
    @Nullable
    private Set<String> cachedTreeRowExpandedFolders;
    private List<EditorTreeRow> cachedTreeRows = List.of();
    @Nullable
    private List<WorldgenEditorState.JsonLine> cachedJsonWidthLines;
    @Nullable
    private String cachedJsonWidthFocusedControlId;
    @Nullable
    private String cachedJsonWidthEditText;
    private int cachedJsonWidth = 1;

    public SeedPreviewWidget(CreateWorldScreen screen, WorldCreationUiState uiState) {
        super(0, 0, 1, 1, Component.literal("Seed Viewer"));
        this.screen = screen;
        this.uiState = uiState;
        this.seedInput = new EditBox(Minecraft.getInstance().font, 0, 0, 1, 18, Component.literal("Seed"));
        this.seedInput.setBordered(false);
        this.seedInput.setMaxLength(SEED_INPUT_MAX_LENGTH);
        this.seedInput.setValue(currentSeedText());
        // Records the shared cache generation at creation so that only later changes are seen as
        // new.
        this.localCacheGeneration = previewCache.generation();
        // Starting the interaction time one settle period in the past means the first frame
        // already counts as settled and does not wait before detailed sampling.
        this.lastInteractionMs = System.currentTimeMillis() - DETAILED_SAMPLE_SETTLE_MS;
    }

    @Override
    public void seedviewer$onSelected() {
        // Selecting the tab again while a session is open does nothing, so the widget is never
        // registered twice.
        if (sessionActive) {
            return;
        }
        sessionActive = true;
        SeedPreviewSessions.register(this);
    }

    @Override
    public void seedviewer$onDeselected() {
        // Deselecting twice, or closing without ever selecting, does nothing, so resources are
        // released and the session unregistered at most once per selection.
        if (!sessionActive) {
            return;
        }
        sessionActive = false;
        // Every drag and focus flag is cleared before resources close so that a release event
        // arriving after the tab is left cannot resume a stale drag.
        dragging = false;
        ySliderDragging = false;
        worldgenEditorScrollDragging = false;
        editorJsonHorizontalScrollDragging = false;
        settingsQualitySliderDragging = false;
        settingsWorkerSliderDragging = false;
        biomeSearchFocused = false;
        setSeedInputFocused(false);
        clearWorldgenEditorFocus();
        closeSessionResources();
        SeedPreviewSessions.unregister(this);
    }

    @Override
    public void close() {
        // Closing runs the same path as deselecting, so the widget can sit in try-with-resources
        // and still release its tile work.
        seedviewer$onDeselected();
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Preview contents go on a new stratum so they layer above what was extracted before.
        graphics.nextStratum();
        renderPreviewContents(graphics, mouseX, mouseY, partialTick);
    }

    private void renderPreviewContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The viewport is recomputed before anything is drawn so that background, tiles and hit
        // tests all use this frame's bounds.
        updateViewport();
        syncSeedInputText();
        drawViewportBackground(graphics);
        // Without an active session only the frame and a hint are drawn; no preview context is
        // built and no tiles are requested.
        if (!sessionActive) {
            drawViewportBorder(graphics);
            drawStatus(graphics, "Open the Seed Viewer tab to start preview sampling.");
            return;
        }
        ensurePreviewContext();
        syncCacheGeneration();

        // Tiles are uploaded, requested and drawn only when context, sampler and scheduler all
        // exist; otherwise the stored status text is shown, or a generic message if none is set.
        if (previewContext == null || activeTileSampler() == null || tileScheduler == null) {
            drawStatus(graphics, statusMessage != null ? statusMessage : "Preview unavailable for this generator.");
        } else {
            // Finished tiles are uploaded before new ones are requested so this frame can draw
            // results that are already done.
            uploadCompletedTiles();
            requestVisibleTiles();
            drawTiles(graphics);
            drawOriginMarker(graphics);
        }
        drawViewportBorder(graphics);
        drawOverlays(graphics, mouseX, mouseY);
        // The notice is drawn last so it covers the map and the overlays.
        if (previewNoticeVisible) {
            drawPreviewNotice(graphics, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        // Hit tests below read the viewport, so it is refreshed first in case the widget moved
        // since the last frame.
        updateViewport();
        if (!sessionActive) {
            return false;
        }
        if (!visible || !active) {
            return false;
        }
        if (previewNoticeVisible) {
            // The notice blocks all other clicks until it is dismissed.
            if (button == LEFT_BUTTON && previewNoticeButtonContains(mouseX, mouseY)) dismissPreviewNotice();
            return true;
        }
        if (button == LEFT_BUTTON || button == RIGHT_BUTTON) {
            // The seed area takes left and right clicks ahead of every other control.
            if (seedStatusMouseClicked(event, doubleClick)) {
                return true;
            }
        }
        // Any left click not handled by the seed area moves focus away from the seed input.
        if (button == LEFT_BUTTON) {
            setSeedInputFocused(false);
        }
        if ((button == LEFT_BUTTON || button == RIGHT_BUTTON) && worldgenEditorMouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        // A pending field edit is committed before the click is handled further; if the commit
        // fails, the click is consumed and focus stays on the invalid field.
        if (worldgenEditorFocusedControlId != null) {
            if (!commitAndClearWorldgenEditorFocus()) {
                return true;
            }
            markInteraction();
        }
        if (button == LEFT_BUTTON && centerButtonContains(mouseX, mouseY)) {
            centerOnOrigin();
            playEditorTabClickSound();
            return true;
        }
        if (button == LEFT_BUTTON && ySliderContains(mouseX, mouseY)) {
            ySliderDragging = true;
            updateSampleYFromSlider(mouseY);
            markInteraction();
            return true;
        }
        // Only a left press inside the map starts a pan; presses elsewhere fall through unhandled.
        if (button == LEFT_BUTTON && viewport.contains(mouseX, mouseY)) {
            dragging = true;
            // The anchor is stored in world coordinates, not screen pixels, so the drag stays
            // correct after the camera has moved.
            dragAnchorWorldX = camera.screenToWorldX(mouseX, viewport.x(), viewport.width());
            dragAnchorWorldZ = camera.screenToWorldZ(mouseY, viewport.y(), viewport.height());
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        int button = event.button();
        // While the notice is shown, releases are consumed just like presses.
        if (previewNoticeVisible) {
            return true;
        }
        // A left release ends every kind of drag at once, since only one can be active at a time.
        if (button == LEFT_BUTTON && (dragging || ySliderDragging || worldgenEditorScrollDragging || editorJsonHorizontalScrollDragging || settingsQualitySliderDragging || settingsWorkerSliderDragging)) {
            dragging = false;
            ySliderDragging = false;
            worldgenEditorScrollDragging = false;
            editorJsonHorizontalScrollDragging = false;
            settingsQualitySliderDragging = false;
            settingsWorkerSliderDragging = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        updateViewport();
        if (!sessionActive) {
            return false;
        }
        // Drags are swallowed while the notice is shown so the map underneath cannot move.
        if (previewNoticeVisible) {
            return true;
        }
        // Active scrollbar and slider drags are checked before map panning, so a drag that began
        // on a control keeps driving that control even when the cursor passes over the map.
        if (worldgenEditorScrollDragging && button == LEFT_BUTTON) {
            updateWorldgenEditorScrollFromScrollbar(mouseY);
            markInteraction();
            return true;
        }
        if (editorJsonHorizontalScrollDragging && button == LEFT_BUTTON) {
            updateEditorJsonHorizontalScrollFromScrollbar(mouseX);
            markInteraction();
            return true;
        }
        // Settings slider drags do not mark interaction, so map sampling is not held back while
        // these sliders move.
        if (settingsQualitySliderDragging && button == LEFT_BUTTON) {
            updateSettingsQualityFromSlider(mouseX);
            return true;
        }
        if (settingsWorkerSliderDragging && button == LEFT_BUTTON) {
            updateSettingsWorkerLimitFromSlider(mouseX);
            return true;
        }
        if (ySliderDragging && button == LEFT_BUTTON) {
            updateSampleYFromSlider(mouseY);
            markInteraction();
            return true;
        }
        // A drag that did not start with a left press inside the map is left to other handlers.
        if (!dragging || button != LEFT_BUTTON) {
            return false;
        }
        // Panning keeps the world point grabbed at press time under the cursor: the new center is
        // the anchor minus the cursor's pixel offset from the viewport center, converted to
        // blocks. At 0.16 pixels per block, a cursor 80 pixels right of center puts the center 500
        // blocks left of the anchor.
        double viewportCenterX = viewport.x() + viewport.width() / 2.0;
        double viewportCenterY = viewport.y() + viewport.height() / 2.0;
        camera.setCenter(
                dragAnchorWorldX - (mouseX - viewportCenterX) / camera.pixelsPerBlock(),
                dragAnchorWorldZ - (mouseY - viewportCenterY) / camera.pixelsPerBlock()
        );
        return true;
    }

    /**
     * One row of the editor file tree; folder rows have a null document id.
     */
    private record EditorTreeRow(String key, String label, int depth, boolean folder, @Nullable String documentId) {
        @Nullable
        public String documentId() {
            return documentId;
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
            return displayName;
        }
    }

    /**
     * Value summary of one tile request pass, built from the settled spacing and quality and the
     * visible tile range; record equality lets a later pass tell whether anything it depends on
     * has changed.
     */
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
        static RequestFingerprint from(
                WorldBounds bounds,
                int settledSpacing,
                SamplingQuality settledQuality,
                MapViewport viewport,
                boolean settled) {
            // Tiles are 256 samples wide.
            int settledWorldSize = 256 * settledSpacing;

            // Two fingerprints compare equal only when spacing, quality, viewport size, visible
            // tile range and settled flag all match, so any pan that crosses a tile boundary or
            // any resize yields a new fingerprint.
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

    /**
     * Scroll offsets kept per open editor document so switching documents restores its position.
     */
    private record EditorDocumentViewState(
            int verticalScroll,
            int horizontalScroll
    ) {
    }

    /**
     * A contiguous run of controls from startIndex inclusive to endIndex exclusive; size is zero
     * when both are equal.
     */
    private record EditorControlGroup(String name, String label, int depth, int startIndex, int endIndex, boolean leaf) {
        int size() {
            return endIndex - startIndex;
        }
    }
}
