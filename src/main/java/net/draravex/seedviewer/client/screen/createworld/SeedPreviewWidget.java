/*
 * Shows a pannable, zoomable map of the world being set up on the world-creation screen, together
 * with editor tabs for worldgen JSON documents, biome highlighting and view settings, a seed field
 * with a load-progress bar, a Y-level slider and a recenter button. Each frame,
 * renderPreviewContents rebuilds the preview context and tile scheduler whenever the settings
 * fingerprint changes. It then uploads finished tile results as textures, requests tiles for the
 * visible area ordered outward from the camera center, and draws them spacing by spacing. Sampling
 * runs only between seedviewer$onSelected and seedviewer$onDeselected; deselecting closes the
 * scheduler and clears every tile cache. Input goes first to the notice, then the seed field, then
 * biome search, then a focused editor control, and finally the map. Most state changes reset
 * lastRequestFingerprint and currentDrawSpacing and cancel stale scheduler work, so the next frame
 * asks for tiles again.
 */
package net.draravex.seedviewer.client.screen.createworld;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.draravex.seedviewer.Config;
import net.draravex.seedviewer.SeedViewer;
import net.draravex.seedviewer.client.cache.PreviewCacheEntry;
import net.draravex.seedviewer.client.cache.PreviewCacheKey;
import net.draravex.seedviewer.client.cache.PreviewTileCache;
import net.draravex.seedviewer.client.cache.PreviewTileDerivation;
import net.draravex.seedviewer.client.layer.MapMode;
import net.draravex.seedviewer.client.layer.MapModeRegistry;
import net.draravex.seedviewer.client.map.MapCamera;
import net.draravex.seedviewer.client.map.MapViewport;
import net.draravex.seedviewer.client.map.WorldBounds;
import net.draravex.seedviewer.client.model.BiomeCatalog;
import net.draravex.seedviewer.client.render.BiomeSelectionFilter;
import net.draravex.seedviewer.client.tile.BiomeSample;
import net.draravex.seedviewer.client.tile.PreviewQuality;
import net.draravex.seedviewer.client.tile.PreviewTile;
import net.draravex.seedviewer.client.tile.PreviewTileSampler;
import net.draravex.seedviewer.client.tile.SamplingQuality;
import net.draravex.seedviewer.client.tile.TileCache;
import net.draravex.seedviewer.client.tile.TileKey;
import net.draravex.seedviewer.client.tile.TileMath;
import net.draravex.seedviewer.client.tile.TileRequest;
import net.draravex.seedviewer.client.tile.TileResult;
import net.draravex.seedviewer.client.tile.TileScheduler;
import net.draravex.seedviewer.client.tile.TileTextureUpdater;
import net.draravex.seedviewer.client.util.ARGB;
import net.draravex.seedviewer.client.worldgen.NoiseMapType;
import net.draravex.seedviewer.mixin.EditBoxAccessor;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldCreationContext;
import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.dimension.LevelStem;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The widget is registered with SeedPreviewSessions only between seedviewer$onSelected and
 * seedviewer$onDeselected. close() routes through onDeselected, so closing an active widget stops
 * its scheduler and clears its caches, while closing an inactive one returns at once.
 */
public final class SeedPreviewWidget extends AbstractWidget implements SeedPreviewLifecycle, AutoCloseable {
    /**
     * Button indices as reported by MouseButtonEvent.button(): 0 is the primary (left) button and
     * 1 the secondary (right) button. The click handlers ignore every other index except where a
     * handler consumes all buttons.
     */
    private static final int LEFT_BUTTON = 0;
    private static final int RIGHT_BUTTON = 1;
    /**
     * Capacity handed to every TileCache this widget creates, both the active one and any made
     * during a context rebuild in resetPreviewResourcesForContextRebuild.
     */
    private static final int MAX_CACHE_TILES = 360;
    /**
     * Coverage tiles are sampled this many times coarser than the target spacing, capped at
     * MAX_SAMPLE_SPACING. For example, a target of 8 gives coverage at 32, and a target of 512
     * gives min(2048, 1024) = 1024.
     */
    private static final int COVERAGE_SPACING_FACTOR = 4;
    /**
     * A coarse coverage tile is requested only when at least this many target-spacing tiles
     * beneath it still lack drawable data, so a nearly finished area does not trigger extra coarse
     * work.
     */
    private static final int COVERAGE_MIN_UNCOVERED_TILES = 6;
    /**
     * uploadCompletedTiles drains at most this many scheduler results per frame; the rest stay
     * queued in the scheduler until later frames.
     */
    private static final int MAX_TILE_RESULTS_PER_FRAME = 256;
    /**
     * targetSampleSpacing keeps doubling the spacing while more than this many tiles at that
     * spacing would be visible.
     */
    private static final int MAX_FINE_VISIBLE_TILES = 420;
    /**
     * Upper bound, in blocks per sample, for both doubling loops in targetSampleSpacing and for
     * the coverage spacing. One tile therefore never spans more than TILE_PIXELS * 1024 blocks.
     */
    private static final int MAX_SAMPLE_SPACING = 1024;
    /**
     * Bottom of the Y-slider range; the top comes from Config.maxPreviewHeight() through
     * sampleYMax.
     */
    private static final int SAMPLE_Y_MIN = -64;
    /**
     * Y levels snap to multiples of this step counted up from SAMPLE_Y_MIN, so -64, -48, -32 and
     * so on are reachable, plus the top value itself.
     */
    private static final int STEPPED_Y_INCREMENT = 16;
    /**
     * The Y slider and the center button share this width and sit CONTROL_MARGIN inside the
     * viewport's right edge; CONTROL_GAP separates them vertically and separates the compare
     * toggle from the center button horizontally.
     */
    private static final int CONTROL_WIDTH = 13;
    private static final int CONTROL_MARGIN = 8;
    private static final int CONTROL_GAP = 6;
    /**
     * Inset at the top and bottom of the slider box that the handle cannot enter; the track runs
     * between the two insets.
     */
    private static final int Y_SLIDER_VERTICAL_PADDING = 3;
    private static final int Y_SLIDER_MAX_HEIGHT = 136;
    /**
     * The numeric Y label is drawn this many pixels above the slider box, and ySliderMinimumY
     * reserves that room plus the header gap below the editor tab strip.
     */
    private static final int Y_SLIDER_VALUE_OFFSET = 10;
    private static final int Y_SLIDER_HEADER_GAP = 2;
    private static final int CENTER_BUTTON_SIZE = 13;
    /**
     * The location icon is drawn at this on-screen size, with CENTER_TEXTURE_SIZE given as the
     * texture's source dimensions in the blit call.
     */
    private static final int CENTER_ICON_SIZE = 9;
    private static final int CENTER_TEXTURE_SIZE = 15;
    private static final int PANE_SEPARATOR_GAP = 2;
    private static final int PANE_SIDE_BORDER_WIDTH = 2;
    /**
     * Packed ARGB colors for the two-pixel side strips and the one-pixel viewport edges painted by
     * drawViewportBorder.
     */
    private static final int PANE_SEPARATOR_SHADOW = -1090519040;
    private static final int PANE_SEPARATOR_HIGHLIGHT = 872415231;
    private static final int PANE_VIEWPORT_BORDER = -12696502;
    private static final int PANE_MAP_EDGE = -15591396;
    /**
     * Default panel width for the settings tab; the JSON and biome tabs allow up to 300 pixels
     * instead. Both are clamped by worldgenEditorPanelWidth to what the viewport leaves.
     */
    private static final int EDITOR_PANEL_WIDTH = 240;
    /**
     * The panel never goes below this width unless the available width itself is smaller, in which
     * case the available width wins.
     */
    private static final int EDITOR_PANEL_MIN_WIDTH = 220;
    private static final int EDITOR_HEADER_HEIGHT = 18;
    private static final int EDITOR_COMPARE_BUTTON_SIZE = 13;
    private static final int EDITOR_COMPARE_ICON_SIZE = 11;
    /**
     * The percentage area at the right of the seed bar is at least this wide, or the width of
     * "100%" plus 16 if that is larger.
     */
    private static final int SEED_PROGRESS_LABEL_MIN_WIDTH = 54;
    private static final int SEED_PROGRESS_LABEL_RIGHT_OFFSET = 6;
    /**
     * Passed to the EditBox's setMaxLength, so the seed field accepts at most this many
     * characters.
     */
    private static final int SEED_INPUT_MAX_LENGTH = 32;
    /**
     * Repeat-click window checked by seedStatusMouseClicked against the time of the previous click
     * on the seed bar, independently of the doubleClick flag the event carries.
     */
    private static final long SEED_DOUBLE_CLICK_MS = 300L;
    /**
     * All tabs use this width; editorTabButtonWidth clamps both above and below to it, so the
     * strip is tabCount * 56 pixels wide.
     */
    private static final int EDITOR_TAB_BUTTON_WIDTH = 56;
    private static final int EDITOR_TAB_BUTTON_HEIGHT = 18;
    private static final int EDITOR_TAB_BUTTON_GAP = 0;
    private static final int EDITOR_TAB_BUTTON_X_OFFSET = 1;
    private static final int EDITOR_TAB_BUTTON_Y_OFFSET = 0;
    private static final int EDITOR_PANE_LEFT_INSET = 1;
    private static final int EDITOR_PANE_BOTTOM_INSET = 1;
    /**
     * Packed ARGB fills and borders for the bottom-anchored tab frames; the hovered variants are
     * chosen by drawEditorTabBackground.
     */
    private static final int EDITOR_TAB_FILL = -436207616;
    private static final int EDITOR_TAB_FILL_HOVERED = -285212672;
    private static final int SEED_PROGRESS_FILL_EMPTY = 1711276032;
    private static final int EDITOR_TAB_BORDER = 1728053247;
    private static final int EDITOR_TAB_BORDER_HOVERED = -1;
    private static final int EDITOR_TAB_BORDER_SHADOW = -1090519040;
    /**
     * At most this many tile caches from earlier settings fingerprints are kept for reuse;
     * pruneRetainedTileCaches clears and drops the oldest beyond this count.
     */
    private static final int MAX_RETAINED_TILE_CACHES = 4;
    /**
     * Height of one control row in the control list; drawing, hit testing and content-height code
     * all step by it.
     */
    private static final int EDITOR_ROW_HEIGHT = 23;
    /**
     * Height of one group header row, used in the same three places as EDITOR_ROW_HEIGHT, which
     * must stay in step.
     */
    private static final int EDITOR_GROUP_HEIGHT = 17;
    /**
     * Pixels scrolled per unit of wheel delta; a delta of 1.0 moves the editor content by 20
     * pixels.
     */
    private static final int EDITOR_SCROLL_STEP = 20;
    private static final int EDITOR_VALUE_WIDTH = 84;
    /**
     * Row pitch of the JSON document explorer tree; both drawJsonExplorer and editorTreeRowAt
     * divide by it.
     */
    private static final int EDITOR_EXPLORER_ROW_HEIGHT = 12;
    /**
     * Row pitch of the JSON code view; jsonEditorControlAt maps a cursor Y to a line by dividing
     * by it.
     */
    private static final int EDITOR_JSON_LINE_HEIGHT = 10;
    private static final int EDITOR_JSON_HEADER_HEIGHT = 20;
    private static final int EDITOR_JSON_GUTTER_WIDTH = 34;
    /**
     * Height of the bottom strip holding Finish/Revert in the JSON tab and Reset/search in the
     * biome tab; the visible content height subtracts it for those tabs.
     */
    private static final int EDITOR_ACTION_BAR_HEIGHT = 31;
    private static final int EDITOR_JSON_HORIZONTAL_SCROLLBAR_HEIGHT = 9;
    private static final int EDITOR_BUTTON_WIDTH = 54;
    private static final int EDITOR_BUTTON_HEIGHT = 18;
    private static final int EDITOR_BUTTON_GAP = 6;
    /**
     * Vertical scrollbar geometry: the track is this wide and sits EDITOR_SCROLLBAR_MARGIN from
     * the panel's right edge, and the handle never gets shorter than EDITOR_SCROLLBAR_MIN_HANDLE.
     */
    private static final int EDITOR_SCROLLBAR_WIDTH = 5;
    private static final int EDITOR_SCROLLBAR_MARGIN = 5;
    private static final int EDITOR_SCROLLBAR_MIN_HANDLE = 18;
    /**
     * Row height of the Preview Quality slider row in the settings tab; the hit tests and
     * settingsWorkerHeadingY both use it.
     */
    private static final int SETTINGS_QUALITY_ROW_HEIGHT = 24;
    private static final int SETTINGS_QUALITY_SLIDER_WIDTH = 80;
    private static final int SETTINGS_PREVIEW_ICON_SIZE = 11;
    private static final int SETTINGS_WORKER_ROW_HEIGHT = 24;
    private static final int SETTINGS_WORKER_SLIDER_WIDTH = 80;
    private static final int SETTINGS_CPU_ICON_SIZE = 11;
    private static final int SETTINGS_CONTENT_BOTTOM_PADDING = 10;
    /**
     * The first-run notice is at most this wide and keeps PREVIEW_NOTICE_HORIZONTAL_MARGIN on each
     * side of the viewport, so a 300-pixel viewport gives a 252-pixel notice.
     */
    private static final int PREVIEW_NOTICE_MAX_WIDTH = 360;
    private static final int PREVIEW_NOTICE_HORIZONTAL_MARGIN = 24;
    private static final int PREVIEW_NOTICE_PADDING = 12;
    private static final int PREVIEW_NOTICE_BUTTON_WIDTH = 84;
    private static final int PREVIEW_NOTICE_BUTTON_HEIGHT = 18;
    /**
     * Biome list metrics shared by drawBiomeSelectionList, selectableBiomeAt and
     * worldgenEditorContentHeight, which must all agree for clicks to land on the drawn rows.
     */
    private static final int BIOME_SECTION_HEADER_HEIGHT = 17;
    private static final int BIOME_ROW_HEIGHT = 16;
    private static final int BIOME_LIST_TOP_PADDING = 8;
    private static final int BIOME_LIST_SECTION_GAP = 7;
    private static final int EDITOR_COMPARE_TEXTURE_SIZE = 16;
    /**
     * The origin marker is drawn this many pixels square, offset by half its size so that its
     * center sits on world (0, 0).
     */
    private static final int SPAWN_MARKER_SIZE = 10;
    /**
     * Tiles are requested only after this many milliseconds without interaction. The constructor
     * backdates lastInteractionMs by the same amount, so the first frame is already settled.
     */
    private static final long DETAILED_SAMPLE_SETTLE_MS = 80L;
    /**
     * A mode message such as the "Unavailable for this generator" notice stays on screen for this
     * long after showModeMessage.
     */
    private static final long MODE_MESSAGE_MS = 1600L;

    /**
     * Every NoiseMapType value; modeSelectable filters a mode's noise type through this set before
     * asking the context for a scalar sampler.
     */
    private static final EnumSet<NoiseMapType> NOISE_TYPES = EnumSet.allOf(NoiseMapType.class);
    /**
     * Icons for the compare toggle: WORLD_EDITED_TEXTURE while edited worldgen is previewed,
     * WORLD_TEXTURE while the original is.
     */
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
    /**
     * Tile data keyed by PreviewCacheKey, which folds in world and worldgen identity. Its
     * generation stamps scheduler results so that results from an earlier generation are dropped
     * at upload time.
     */
    private final PreviewTileCache previewCache = new PreviewTileCache(256);
    /**
     * Holds the worldgen controls, documents, pending and active edits; the context build reads
     * it, and the editor tabs mutate it.
     */
    private final WorldgenEditorState worldgenEditor = new WorldgenEditorState();
    private final MapCamera camera = new MapCamera(0.0, 0.0, 0.16);
    /**
     * Tile caches of earlier settings fingerprints, kept in insertion order, so that returning to
     * a previous fingerprint (for example by flipping the compare toggle back) finds its already
     * sampled tiles.
     */
    private final Map<String, TileCache> retainedTileCaches = new LinkedHashMap<>();
    /**
     * Scroll positions per JSON document id, saved when a document is closed, scrolled or switched
     * away from and restored when it is reopened.
     */
    private final Map<String, EditorDocumentViewState> editorJsonDocumentViewStates = new HashMap<>();
    /**
     * Ids of highlighted biomes. BiomeSelectionFilter applies them while tile colors are uploaded,
     * and pruneSelectedBiomes drops ids that are no longer in the generated list.
     */
    private final Set<String> selectedBiomeIds = new HashSet<>();
    /**
     * Queue between scheduler results and GPU textures; cleared whenever the scheduler is closed
     * so that no result outlives its scheduler.
     */
    private final TileTextureUpdater tileTextureUpdater = new TileTextureUpdater();

    /**
     * Raw search text as typed; filtering uses a trimmed, lower-cased copy from
     * normalizedBiomeSearchQuery.
     */
    private String biomeSearchQuery = "";
    /**
     * Holds the seed text, cursor and selection; the widget positions it and draws it itself in
     * drawSeedInput rather than rendering the EditBox as a child.
     */
    private final EditBox seedInput;

    /**
     * Active tile cache for the current settings fingerprint;
     * resetPreviewResourcesForContextRebuild swaps it with a retained or new cache on each
     * rebuild.
     */
    private TileCache tileCache = new TileCache(MAX_CACHE_TILES);
    /**
     * Null outside a session, after a failed context build, and briefly during a rebuild; every
     * use checks for null.
     */
    @Nullable
    private TileScheduler tileScheduler;
    /**
     * Null until the first build, after a failed build and after deselection. The render path
     * shows statusMessage or a generic notice while it is null.
     */
    @Nullable
    private WorldCreationPreviewContext previewContext;
    /**
     * Fingerprint of the settings the current context was built from. Setting it to null makes
     * ensurePreviewContext rebuild on the next frame.
     */
    @Nullable
    private String contextFingerprint;
    /**
     * The context's limitation text after a successful build, or "Preview unavailable: ..." after
     * a failed one.
     */
    @Nullable
    private String statusMessage;
    /**
     * Recomputed from the widget bounds at the start of every render and input call;
     * MapViewport.EMPTY means no layout has happened yet.
     */
    private MapViewport viewport = MapViewport.EMPTY;
    private MapMode activeMode = MapModeRegistry.biomes();
    private final int sampleYMax = Config.maxPreviewHeight();
    /**
     * Field initializers run in declaration order, so sampleYMax is already set here; the preview
     * starts at the top of the range snapped to the 16-block grid.
     */
    private int sampleY = snapSampleY(sampleYMax);
    /**
     * Spacing whose visible tiles were last all ready, or -1 when none is. While positive,
     * protectedDrawKeys also shields it and a one-tile ring around the view from eviction.
     */
    private int currentDrawSpacing = -1;
    /**
     * Y level whose tiles stay drawable beneath the current layer until the new level is fully
     * ready; Integer.MIN_VALUE means there is none.
     */
    private int fallbackSampleY = Integer.MIN_VALUE;
    /**
     * Last previewCache generation this widget acted on; syncCacheGeneration clears the active
     * tile cache when the shared generation has moved.
     */
    private long localCacheGeneration;
    private long modeMessageUntil;
    /**
     * Time of the last user interaction; detailedSamplingSettled waits DETAILED_SAMPLE_SETTLE_MS
     * after it before any tiles are requested.
     */
    private long lastInteractionMs;
    /**
     * Time of the last left click on the seed bar, used for select-all on a quick second click;
     * reset to 0 when the field loses focus.
     */
    private long lastSeedInputClickMs;
    private String modeMessage = "";
    private PreviewQuality previewQuality = PreviewQuality.configured();
    private int previewWorkerLimit = Config.defaultCpuThreads();
    /**
     * True between seedviewer$onSelected and seedviewer$onDeselected; while false, rendering shows
     * a prompt and most input is ignored.
     */
    private boolean sessionActive;
    private boolean dragging;
    private boolean ySliderDragging;
    /**
     * Whether the preview samples edited worldgen. It feeds activeWorldgenPreviewFingerprint and
     * the context build, so flipping it leads to a rebuild.
     */
    private boolean worldgenPreviewEditsEnabled = true;
    /**
     * Set by the compare toggle so that the next rebuild keeps tile caches instead of invalidating
     * the shared preview cache.
     */
    private boolean worldgenPreviewModeSwitchPending;
    /**
     * Set when edits change what is sampled, again so that the next rebuild keeps fallback tiles
     * visible while the new context loads.
     */
    private boolean worldgenEditorReloadPending;
    private boolean worldgenEditorOpen;
    private EditorTab worldgenEditorTab = EditorTab.WORLDGEN;
    private final Set<String> worldgenEditorExpandedGroups = new HashSet<>();
    private final Set<String> editorExpandedFolders = new HashSet<>();
    /**
     * Identity of the controls list that worldgenEditorCachedGroups was built from; a different
     * list instance triggers a rebuild of the groups.
     */
    @Nullable
    private List<WorldgenEditorState.Control> worldgenEditorCachedGroupControls;
    private List<EditorControlGroup> worldgenEditorCachedGroups = List.of();
    /**
     * Highlighted document in the explorer, shared by every document kind; selectedEditorDocument
     * resets it when it goes stale.
     */
    @Nullable
    private String selectedWorldgenDocumentId;
    /**
     * Document shown in the code view; null shows the explorer tree instead.
     */
    @Nullable
    private String openWorldgenDocumentId;
    @Nullable
    private String selectedWorldgenFolderKey;
    /**
     * Vertical scroll in pixels, shared by every tab and by the JSON code view; it is clamped
     * against the content height of whichever tab is showing.
     */
    private int worldgenEditorScroll;
    private int editorExplorerScroll;
    /**
     * Horizontal scroll of the JSON code view in pixels, clamped to the widest line minus the
     * visible width.
     */
    private int editorJsonHorizontalScroll;
    private boolean worldgenEditorScrollDragging;
    private boolean editorJsonHorizontalScrollDragging;
    private boolean settingsQualitySliderDragging;
    private boolean settingsWorkerSliderDragging;
    /**
     * The notice shows until it is dismissed once; dismissing is persisted through Config, so
     * later widgets start with it hidden.
     */
    private boolean previewNoticeVisible = !Config.worldCreationNoticeDismissed();
    private boolean biomeSearchFocused;
    private boolean seedInputFocused;
    /**
     * Distance from the top of the scrollbar handle to the cursor at the moment of the grab, so
     * the handle does not jump under the cursor while dragging.
     */
    private int worldgenEditorScrollDragOffset;
    private int editorJsonHorizontalScrollDragOffset;
    /**
     * World coordinates under the cursor when a map drag began; mouseDragged moves the camera so
     * this point stays under the cursor.
     */
    private double dragAnchorWorldX;
    private double dragAnchorWorldZ;
    @Nullable
    private String worldgenEditorFocusedControlId;
    private String worldgenEditorEditText = "";
    /**
     * Set when a commit fails to parse; it tints the focused value red until the next typed
     * character or accepted edit.
     */
    private boolean worldgenEditorEditInvalid;
    /**
     * Set on focus and after each commit, so the next digit replaces the shown value instead of
     * appending to it.
     */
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
    /**
     * Memo for editorJsonContentWidth, valid while the lines list instance, focused control and
     * edit text are unchanged.
     */
    @Nullable
    private List<WorldgenEditorState.JsonLine> cachedJsonWidthLines;
    @Nullable
    private String cachedJsonWidthFocusedControlId;
    @Nullable
    private String cachedJsonWidthEditText;
    private int cachedJsonWidth = 1;

    public SeedPreviewWidget(CreateWorldScreen screen, WorldCreationUiState uiState) {
        // Starts with a 1x1 rectangle; updateViewport derives everything from getX, getY, getWidth
        // and getHeight, so bounds set later through the widget's setters take effect on the next
        // frame.
        super(0, 0, 1, 1, Component.literal("Seed Viewer"));
        this.screen = screen;
        this.uiState = uiState;
        // The seed field is 18 pixels tall to match the seed bar, and has no border because
        // drawSeedStatus paints the surrounding frame.
        this.seedInput = new EditBox(Minecraft.getInstance().font, 0, 0, 1, 18, Component.literal("Seed"));
        this.seedInput.setBordered(false);
        this.seedInput.setMaxLength(SEED_INPUT_MAX_LENGTH);
        this.seedInput.setValue(currentSeedText());
        // Matching the cache generation now keeps the first syncCacheGeneration call from clearing
        // a tile cache that has only just been made.
        this.localCacheGeneration = previewCache.generation();
        this.lastInteractionMs = System.currentTimeMillis() - DETAILED_SAMPLE_SETTLE_MS;
    }

    @Override
    public void seedviewer$onSelected() {
        if (sessionActive) {
            return;
        }
        sessionActive = true;
        SeedPreviewSessions.register(this);
    }

    @Override
    public void seedviewer$onDeselected() {
        if (!sessionActive) {
            return;
        }
        sessionActive = false;
        dragging = false;
        ySliderDragging = false;
        worldgenEditorScrollDragging = false;
        editorJsonHorizontalScrollDragging = false;
        settingsQualitySliderDragging = false;
        settingsWorkerSliderDragging = false;
        biomeSearchFocused = false;
        // Goes through setSeedInputFocused rather than the field alone so the EditBox focus,
        // cursor and click timer reset together.
        setSeedInputFocused(false);
        clearWorldgenEditorFocus();
        closeSessionResources();
        SeedPreviewSessions.unregister(this);
    }

    @Override
    public void close() {
        seedviewer$onDeselected();
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Starts a new render stratum before extracting the preview, so everything the preview
        // draws is layered after what was extracted before it.
        graphics.nextStratum();
        renderPreviewContents(graphics, mouseX, mouseY, partialTick);
    }

    private void renderPreviewContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The viewport must be current first because every layout helper below reads it; the seed
        // text is synced even while inactive so the bar shows the screen's seed.
        updateViewport();
        syncSeedInputText();
        drawViewportBackground(graphics);
        if (!sessionActive) {
            drawViewportBorder(graphics);
            drawStatus(graphics, "Open the Seed Viewer tab to start preview sampling.");
            return;
        }
        // Context rebuild comes before the generation check, since a rebuild re-syncs
        // localCacheGeneration and would otherwise be undone by a stale comparison.
        ensurePreviewContext();
        syncCacheGeneration();

        if (previewContext == null || activeTileSampler() == null || tileScheduler == null) {
            drawStatus(graphics, statusMessage != null ? statusMessage : "Preview unavailable for this generator.");
        } else {
            // Finished tiles are uploaded before new requests, so tiles that just completed count
            // as ready and are not requested again this frame.
            uploadCompletedTiles();
            requestVisibleTiles();
            drawTiles(graphics);
            drawOriginMarker(graphics);
        }
        drawViewportBorder(graphics);
        drawOverlays(graphics, mouseX, mouseY);
        // The notice is drawn last, over the map and every overlay, because it also swallows all
        // input while visible.
        if (previewNoticeVisible) {
            drawPreviewNotice(graphics, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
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
            // Checked before the editor, since the seed bar lies over the same top strip that
            // worldgenEditorContains treats as editor area.
            if (seedStatusMouseClicked(event, doubleClick)) {
                return true;
            }
        }
        if (button == LEFT_BUTTON) {
            // Any left click outside the seed bar unfocuses the seed field without applying its
            // text; only Enter applies it.
            setSeedInputFocused(false);
        }
        if ((button == LEFT_BUTTON || button == RIGHT_BUTTON) && worldgenEditorMouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        // A click anywhere else first commits the number being typed. If the text does not parse,
        // the click is swallowed and focus stays so the red value can be corrected.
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
        // Pressing on the slider both starts the drag and jumps the level to the cursor, so a
        // plain click sets the level.
        if (button == LEFT_BUTTON && ySliderContains(mouseX, mouseY)) {
            ySliderDragging = true;
            updateSampleYFromSlider(mouseY);
            markInteraction();
            return true;
        }
        if (button == LEFT_BUTTON && viewport.contains(mouseX, mouseY)) {
            // Anchoring in world coordinates rather than screen deltas keeps the grabbed point
            // under the cursor even when the camera center is clamped or the zoom changes
            // mid-drag.
            dragging = true;
            dragAnchorWorldX = camera.screenToWorldX(mouseX, viewport.x(), viewport.width());
            dragAnchorWorldZ = camera.screenToWorldZ(mouseY, viewport.y(), viewport.height());
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        int button = event.button();
        if (previewNoticeVisible) {
            return true;
        }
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
        if (previewNoticeVisible) {
            return true;
        }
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
        if (!dragging || button != LEFT_BUTTON) {
            return false;
        }
        // Solves for the center that puts the anchor under the cursor. With an anchor at X 100,
        // the cursor 40 pixels right of center and 0.5 pixels per block, the center becomes 100 -
        // 80 = 20, and the cursor then sits over 20 + 80 = 100.
        double viewportCenterX = viewport.x() + viewport.width() / 2.0;
        double viewportCenterY = viewport.y() + viewport.height() / 2.0;
        camera.setCenter(
                dragAnchorWorldX - (mouseX - viewportCenterX) / camera.pixelsPerBlock(),
                dragAnchorWorldZ - (mouseY - viewportCenterY) / camera.pixelsPerBlock()
        );
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        this.updateViewport();
        if (this.sessionActive && this.viewport.contains(mouseX, mouseY)) {
            if (this.previewNoticeVisible) {
                return true;
            }
            if (this.worldgenEditorOpen && this.worldgenEditorContains(mouseX, mouseY)) {
                WorldgenEditorState.DocumentKind kind = this.editorDocumentKind();
                if (this.isJsonEditorTab() && !this.editorDocumentOpen(kind)) {
                    // A positive wheel delta scrolls up, so 1.0 lowers the scroll by 20 pixels
                    // before clamping to the explorer's row range.
                    this.editorExplorerScroll = this.clampEditorExplorerScroll(this.editorExplorerScroll - (int)Math.round(scrollY * EDITOR_SCROLL_STEP));
                } else {
                    this.worldgenEditorScroll = this.clampWorldgenEditorScroll(this.worldgenEditorScroll - (int)Math.round(scrollY * EDITOR_SCROLL_STEP));
                    // Saving per wheel event keeps the open document's stored scroll current for
                    // the next time it is reopened.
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

                return zoomed;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        // While the notice is shown only Enter or keypad Enter dismisses it, and every other key is
        // consumed.
        if (this.previewNoticeVisible) {
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                this.dismissPreviewNotice();
            }

            return true;
        } else if (this.seedInputFocused) {
            return this.handleSeedInputKeyPressed(event);
        } else if (this.biomeSearchFocused) {
            return this.handleBiomeSearchKeyPressed(keyCode);
        } else if (this.worldgenEditorFocusedControlId == null) {
            return false;
        } else if (keyCode != GLFW.GLFW_KEY_ENTER && keyCode != GLFW.GLFW_KEY_KP_ENTER) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                this.clearWorldgenEditorFocus();
                return true;
            } else if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                // Right after focusing, the shown value is treated as selected, so Backspace
                // empties the field instead of removing one character.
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
                // Delete empties the field outright; other non-editing keys fall through to the
                // same consumed return.
                if (keyCode == GLFW.GLFW_KEY_DELETE) {
                    this.worldgenEditorEditText = "";
                    this.worldgenEditorReplaceOnNextChar = false;
                    this.worldgenEditorEditInvalid = false;
                }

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
            // Every character is consumed while the field is focused, even ones the EditBox
            // rejects, so none leak to the screen.
            boolean handled = this.seedInput.charTyped(event);
            if (handled) {
                this.markInteraction();
            }

            return true;
        } else if (this.biomeSearchFocused) {
            return this.appendBiomeSearchCharacter(event);
        } else if (this.worldgenEditorFocusedControlId == null) {
            return false;
        } else {
            // Only digits, signs, the decimal point and exponent letters reach the edit text;
            // anything else is swallowed without changing it.
            if (isWorldgenEditorNumberChar(event.codepoint())) {
                // The first accepted character after focus or commit replaces the shown value, so
                // typing "5" over "0.25" gives "5".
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
        // Rebuilds when there is no context or the settings fingerprint moved. The fingerprint
        // then doubles as the tile-cache key for the new context.
        String fingerprint = this.settingsFingerprint();
        if (this.previewContext == null || !Objects.equals(fingerprint, this.contextFingerprint)) {
            // This can only be true when previewContext is null, that is a rebuild after
            // deselection or a failed build with unchanged settings.
            boolean sameWorldgenSettings = Objects.equals(fingerprint, this.contextFingerprint);
            // Tile caches survive rebuilds caused by edits, the compare toggle or re-selection, so
            // something stays drawable while sampling restarts. Other changes discard them and
            // invalidate the shared preview cache.
            boolean keepFallbackTiles = this.worldgenEditorReloadPending || this.worldgenPreviewModeSwitchPending || sameWorldgenSettings;
            this.resetPreviewResourcesForContextRebuild(fingerprint, keepFallbackTiles);
            if (!keepFallbackTiles) {
                this.previewCache.invalidate();
            }

            // A fresh scheduler for every context, created with the current worker limit; the old
            // one was closed by the reset above.
            this.tileScheduler = new TileScheduler(this.previewWorkerLimit);
            this.contextFingerprint = fingerprint;
            this.worldgenEditorReloadPending = false;
            this.worldgenPreviewModeSwitchPending = false;
            this.lastRequestFingerprint = null;
            this.currentDrawSpacing = -1;
            // Re-synced after a possible invalidate, so syncCacheGeneration on this same frame
            // does not clear the cache that was just swapped in.
            this.localCacheGeneration = this.previewCache.generation();

            try {
                this.previewContext = WorldCreationPreviewContext.build(this.screen, this.uiState, this.worldgenEditor, this.worldgenPreviewEditsEnabled);
                this.pruneSelectedBiomes();
                this.statusMessage = this.previewContext.limitation();
                // Scalar views need scalar samplers, so when the new context lacks them the view
                // falls back to biomes instead of showing nothing.
                if (this.activeMode.samplesScalarData() && !this.previewContext.supportsScalarModes()) {
                    this.activeMode = MapModeRegistry.biomes();
                }
            } catch (RuntimeException exception) {
                // A failed build tears down the scheduler and caches. contextFingerprint already
                // holds the new value while previewContext stays null, so the next frame tries the
                // build again.
                this.closeSessionResources();
                this.previewContext = null;
                this.statusMessage = "Preview unavailable: " + exception.getMessage();
                SeedViewer.LOGGER.warn("Failed to build world-creation seed preview context", exception);
            }
        }
    }

    private void closeSessionResources() {
        // Pending uploads are cleared before the scheduler closes so that no queued result refers
        // to a closed scheduler.
        this.tileTextureUpdater.clear();
        if (this.tileScheduler != null) {
            this.tileScheduler.close();
            this.tileScheduler = null;
        }

        // Clears the active cache and every retained one. After a deselection nothing from earlier
        // fingerprints is reused, apart from what the shared preview cache still holds.
        this.tileCache.clear();
        this.clearRetainedTileCaches();
        this.previewContext = null;
        this.activeTileCacheKey = null;
        this.lastRequestFingerprint = null;
        this.currentDrawSpacing = -1;
        this.fallbackSampleY = Integer.MIN_VALUE;
    }

    private void resetPreviewResourcesForContextRebuild(String nextTileCacheKey, boolean keepFallbackTiles) {
        // Parks the outgoing cache under its own key and takes the incoming one from the retained
        // map or a new TileCache. When the key is unchanged, put and remove hand the same cache
        // straight back.
        this.tileTextureUpdater.clear();
        if (this.tileScheduler != null) {
            this.tileScheduler.close();
            this.tileScheduler = null;
        }

        TileCache previousTileCache = this.tileCache;
        if (this.activeTileCacheKey != null) {
            TileCache replaced = this.retainedTileCaches.put(this.activeTileCacheKey, previousTileCache);
            // When a different cache was parked under the same key, it is cleared because it is no
            // longer reachable.
            if (replaced != null && replaced != previousTileCache) {
                replaced.clear();
            }
        }

        TileCache retainedTarget = this.retainedTileCaches.remove(nextTileCacheKey);
        TileCache nextTileCache = retainedTarget != null ? retainedTarget : new TileCache(MAX_CACHE_TILES);
        // Without fallback, both the outgoing cache and all retained ones are emptied, though a
        // cache taken from the retained map is still used as the new active cache.
        if (!keepFallbackTiles) {
            previousTileCache.clear();
            this.clearRetainedTileCaches();
        }

        this.tileCache = nextTileCache;
        this.activeTileCacheKey = nextTileCacheKey;
        // Pruned after the swap, so the incoming cache has already left the map and is never
        // evicted here.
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
        // Removes the oldest entries first. A LinkedHashMap keeps insertion order and re-putting
        // an existing key does not move it, so a cache parked twice keeps its original age.
        while (this.retainedTileCaches.size() > MAX_RETAINED_TILE_CACHES) {
            Map.Entry<String, TileCache> eldest = this.retainedTileCaches.entrySet().iterator().next();
            TileCache cache = eldest.getValue();
            this.retainedTileCaches.remove(eldest.getKey());
            cache.clear();
        }
    }

    private String settingsFingerprint() {
        // Joins the seed, world preset id, identity hashes of the settings object, datapack
        // dimensions, overworld generator and biome source, hashes of the selected dimensions and
        // data configuration, and the edit state. A new settings instance therefore always forces
        // a rebuild, even when its contents are equal.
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
        // Returns "none" when there is no overworld stem, so generators without an overworld still
        // yield a stable fingerprint.
        LevelStem overworld = settings.selectedDimensions().dimensions().get(LevelStem.OVERWORLD);
        if (overworld == null) {
            return "none";
        }

        return System.identityHashCode(overworld.generator())
            + ":"
            + System.identityHashCode(overworld.generator().getBiomeSource());
    }

    private String activeWorldgenPreviewFingerprint() {
        // Gives "original" when edits are off or none are active, so flipping the compare toggle
        // with no active edits leaves the fingerprint unchanged.
        return this.worldgenPreviewEditsEnabled && this.worldgenEditor.hasActiveEdits() ? "edited:" + this.worldgenEditor.fingerprint() : "original";
    }

    private void uploadCompletedTiles() {
        if (this.tileScheduler != null) {
            // Drops queued uploads from an earlier scheduler or cache generation before new
            // results are added.
            this.tileTextureUpdater.discardStale(this.tileScheduler.generation(), this.previewCache.generation());

            for (int handled = 0; handled < MAX_TILE_RESULTS_PER_FRAME; handled++) {
                TileResult result = this.tileScheduler.pollCompleted();
                if (result == null) {
                    break;
                }

                // Results stamped with an earlier scheduler or cache generation are discarded
                // here; only current ones are queued for upload.
                if (result.generation() == this.tileScheduler.generation() && result.cacheGeneration() == this.previewCache.generation()) {
                    this.tileTextureUpdater.enqueue(result);
                }
            }

            // The biome selection filter is applied as colors are uploaded, which is why changing
            // the selection has to clear the tile cache: existing textures already carry the old
            // filter.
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
            // Eviction keeps every key from protectedDrawKeys, so tiles in view and the current
            // fallback layer remain available.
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
            // Spacing, quality and readiness are folded into the fingerprint, which includes the
            // settled flag. Settling after movement therefore opens a new epoch too, not only
            // panning or zooming.
            int settledSpacing = this.targetSampleSpacing(bounds);
            SamplingQuality settledQuality = this.settledSamplingQuality();
            boolean settled = this.detailedSamplingSettled();
            RequestFingerprint fingerprint = RequestFingerprint.from(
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
            // Visible tiles at the target spacing come first, then coarse coverage tiles;
            // submitTileRequests sorts them together by priority.
            this.collectVisibleTileRequests(bounds, settledSpacing, settledQuality, requests);
            this.collectCoverageTileRequests(bounds, settledSpacing, settledQuality, requests);
            this.submitTileRequests(requests, tileSampler);
        }
    }

    private void collectVisibleTileRequests(WorldBounds bounds, int spacing, SamplingQuality quality, List<TileRequest> requests) {
        // One tile covers TILE_PIXELS samples per side, so its world size is TILE_PIXELS times the
        // spacing; with a TILE_PIXELS of 256, spacing 4 gives 1024-block tiles.
        int worldSize = TileKey.TILE_PIXELS * spacing;
        int minTileX = TileMath.minVisibleTile(bounds.minX(), worldSize);
        int maxTileX = TileMath.maxVisibleTile(bounds.maxX(), worldSize);
        int minTileZ = TileMath.minVisibleTile(bounds.minZ(), worldSize);
        int maxTileZ = TileMath.maxVisibleTile(bounds.maxZ(), worldSize);

        for (long tile : this.orderedTileCoordinates(minTileX, maxTileX, minTileZ, maxTileZ, spacing)) {
            this.collectTileRequest(TileMath.unpackTileX(tile), TileMath.unpackTileZ(tile), spacing, quality, requests);
        }
    }

    private void collectCoverageTileRequests(WorldBounds bounds, int targetSpacing, SamplingQuality quality, List<TileRequest> requests) {
        // Nothing is added when the coverage spacing cannot be coarser than the target (for
        // example a target of 1024, since the cap keeps coverage at 1024) or when every visible
        // target tile is already ready.
        int coverageSpacing = Math.min(targetSpacing * COVERAGE_SPACING_FACTOR, MAX_SAMPLE_SPACING);
        if (coverageSpacing <= targetSpacing || this.visibleTilesReady(bounds, targetSpacing)) {
            return;
        }

        // Only tiles at the settled quality count as coverage, taken from the current Y and any
        // fallback Y.
        Map<Integer, Set<Long>> drawableCoords = this.drawableTileCoordsBySpacing();
        if (drawableCoords.isEmpty()) {
            return;
        }

        Map<Long, Integer> uncoveredByParent = TileMath.uncoveredTargetTilesByCoverageParent(
            drawableCoords, bounds, targetSpacing, coverageSpacing
        );
        List<Map.Entry<Long, Integer>> parents = new ArrayList<>(uncoveredByParent.entrySet());
        // Coverage parents are visited nearest-first using the same distance-then-angle order as
        // visible tiles.
        parents.sort((left, right) -> this.compareTilePositions(left.getKey(), right.getKey(), coverageSpacing));

        for (Map.Entry<Long, Integer> parent : parents) {
            if (parent.getValue() >= COVERAGE_MIN_UNCOVERED_TILES) {
                this.collectTileRequest(
                    TileMath.unpackTileX(parent.getKey()), TileMath.unpackTileZ(parent.getKey()), coverageSpacing, quality, requests
                );
            }
        }
    }

    private Map<Integer, Set<Long>> drawableTileCoordsBySpacing() {
        Map<Integer, Set<Long>> coords = new HashMap<>();
        this.addDrawableTileCoords(coords, this.sampleY);
        // The fallback layer's tiles also count as covering, so moving the Y slider does not
        // trigger coarse requests for areas that are still painted.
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
                // Only settled-quality tiles count, matching what drawing and progress consider
                // drawable.
                if (tile.key().quality() == this.settledSamplingQuality()) {
                    coords.computeIfAbsent(entry.getKey(), ignored -> new HashSet<>()).add(TileMath.packTile(tile.key().tileX(), tile.key().tileZ()));
                }
            }
        }
    }

    private List<Long> orderedTileCoordinates(int minTileX, int maxTileX, int minTileZ, int maxTileZ, int spacing) {
        // Builds the inclusive rectangle row by row, then sorts it by compareTilePositions so
        // requests start at the camera and spiral outward.
        List<Long> coordinates = new ArrayList<>((maxTileX - minTileX + 1) * (maxTileZ - minTileZ + 1));
        for (int tileZ = minTileZ; tileZ <= maxTileZ; tileZ++) {
            for (int tileX = minTileX; tileX <= maxTileX; tileX++) {
                coordinates.add(TileMath.packTile(tileX, tileZ));
            }
        }

        coordinates.sort((left, right) -> this.compareTilePositions(left, right, spacing));
        return coordinates;
    }

    private int compareTilePositions(long left, long right, int spacing) {
        int leftX = TileMath.unpackTileX(left);
        int leftZ = TileMath.unpackTileZ(left);
        int rightX = TileMath.unpackTileX(right);
        int rightZ = TileMath.unpackTileZ(right);
        // Orders by squared distance of the tile centers from the camera center, then by angle,
        // then by Z and X. Two distinct tiles never compare equal, so the order is deterministic.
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
        int worldSize = TileKey.TILE_PIXELS * spacing;
        // The tile center is half a tile into the tile, so with a 256-block tile, tile 0 centers
        // at 128 and tile -1 at -128.
        double dx = (tileX + 0.5D) * worldSize - this.camera.centerX();
        double dz = (tileZ + 0.5D) * worldSize - this.camera.centerZ();
        return dx * dx + dz * dz;
    }

    private double tileCenterAngle(int tileX, int tileZ, int spacing) {
        int worldSize = TileKey.TILE_PIXELS * spacing;
        double dx = (tileX + 0.5D) * worldSize - this.camera.centerX();
        double dz = (tileZ + 0.5D) * worldSize - this.camera.centerZ();
        // atan2(dx, -dz) measures clockwise from the -Z direction: a tile straight toward -Z gives
        // 0, toward +X gives pi/2, toward +Z gives pi, and toward -X gives -pi/2, which the next
        // line turns into 3pi/2.
        double angle = Math.atan2(dx, -dz);
        return angle < 0.0D ? angle + (Math.PI * 2) : angle;
    }

    private void collectTileRequest(int tileX, int tileZ, int spacing, SamplingQuality quality, List<TileRequest> requests) {
        // Keys use the current sampleY and layer, so tiles for another level or view never satisfy
        // this request.
        TileKey key = new TileKey(this.previewContext.dimensionId(), tileX, tileZ, this.sampleY, spacing, this.activeLayerId(), quality);
        PreviewTile existing = this.tileCache.get(key);
        // Ready, upload-pending or already queued tiles need no new work.
        if ((existing != null && (existing.isReady() || existing.isUploadPending())) || this.tileScheduler.isQueued(key)) {
            return;
        }
        PreviewCacheKey cacheKey = PreviewCacheKey.from(key, this.previewContext.worldIdentity(), this.previewContext.worldgenIdentity());
        PreviewCacheEntry cached = this.previewCache.get(cacheKey);
        // A hit in the shared preview cache skips sampling. The entry is marked upload-pending and
        // published through the scheduler so it takes the normal upload path.
        if (cached != null) {
            this.tileCache.putUploadPending(key, cached);
            this.tileScheduler.publishCached(key, cached, this.previewCache.generation());
            return;
        }
        // Full-resolution tiles (pixel stride 1) may be derived from cached data instead of
        // sampled; the cache entry is created first so the tile is tracked while the derivation
        // runs.
        if (quality.pixelStride() == 1 && PreviewTileDerivation.canDerive(this.previewCache, cacheKey)) {
            this.tileCache.getOrCreate(key);
            this.tileScheduler.submitDerivation(key, cacheKey, this.focusBlockDistance(key), this.previewCache);
            return;
        }
        // Anything left becomes a sampling request carrying its distance as priority and its angle
        // as tie-breaker.
        requests.add(new TileRequest(key, this.focusBlockDistance(key), this.focusAngle(key)));
    }

    private int focusBlockDistance(TileKey key) {
        double distanceSquared = this.tileCenterDistanceSquared(key.tileX(), key.tileZ(), key.sampleSpacing());
        // Rounded block distance from the camera center, capped so that a very distant tile cannot
        // overflow an int.
        return (int) Math.min(Integer.MAX_VALUE, Math.round(Math.sqrt(distanceSquared)));
    }

    private double focusAngle(TileKey key) {
        return this.tileCenterAngle(key.tileX(), key.tileZ(), key.sampleSpacing());
    }

    private void submitTileRequests(List<TileRequest> requests, PreviewTileSampler tileSampler) {
        // Nearest tiles are submitted first; at equal distance, lower clockwise angles go first.
        requests.sort((a, b) -> {
            int priorityCompare = Integer.compare(a.priority(), b.priority());
            return priorityCompare != 0 ? priorityCompare : Double.compare(a.angle(), b.angle());
        });
        for (TileRequest request : requests) {
            // The cache entry is created before submission so the tile is visible to the cache
            // while the scheduler works on it.
            this.tileCache.getOrCreate(request.key());
            PreviewCacheKey cacheKey = PreviewCacheKey.from(request.key(), this.previewContext.worldIdentity(), this.previewContext.worldgenIdentity());
            int worldSize = request.key().worldSize();
            // The camera center is passed in tile units of this request's spacing, alongside the
            // sampler and the shared preview cache.
            this.tileScheduler.submit(
                request.key(),
                cacheKey,
                request.priority(),
                this.camera.centerX() / worldSize,
                this.camera.centerZ() / worldSize,
                tileSampler,
                this.previewCache
            );
        }
    }

    private void drawViewportBackground(GuiGraphicsExtractor graphics) {
        graphics.fill(this.viewport.x(), this.viewport.y(), this.viewport.right(), this.viewport.bottom(), ARGB.color(255, 12, 14, 16));
    }

    private void drawViewportBorder(GuiGraphicsExtractor graphics) {
        // Side strips lie two pixels outside the viewport on each side: a highlight line outermost
        // and a shadow line inside it. The top and left edges use one color and the bottom and
        // right edges another.
        int outerLeft = this.viewport.x() - PANE_SIDE_BORDER_WIDTH;
        int outerRight = this.viewport.right() + PANE_SIDE_BORDER_WIDTH;
        int verticalTop = this.viewport.y();
        int verticalBottom = this.viewport.bottom();
        graphics.fill(outerLeft, verticalTop, outerLeft + 1, verticalBottom, PANE_SEPARATOR_HIGHLIGHT);
        graphics.fill(outerLeft + 1, verticalTop, outerLeft + PANE_SIDE_BORDER_WIDTH, verticalBottom, PANE_SEPARATOR_SHADOW);
        graphics.fill(outerRight - PANE_SIDE_BORDER_WIDTH, verticalTop, outerRight - 1, verticalBottom, PANE_SEPARATOR_SHADOW);
        graphics.fill(outerRight - 1, verticalTop, outerRight, verticalBottom, PANE_SEPARATOR_HIGHLIGHT);
        graphics.fill(this.viewport.x(), this.viewport.y(), this.viewport.right(), this.viewport.y() + 1, PANE_VIEWPORT_BORDER);
        graphics.fill(this.viewport.x(), this.viewport.bottom() - 1, this.viewport.right(), this.viewport.bottom(), PANE_MAP_EDGE);
        graphics.fill(this.viewport.x(), this.viewport.y(), this.viewport.x() + 1, this.viewport.bottom() - 1, PANE_VIEWPORT_BORDER);
        graphics.fill(this.viewport.right() - 1, this.viewport.y() + 1, this.viewport.right(), this.viewport.bottom() - 1, PANE_MAP_EDGE);
    }

    private void drawTiles(GuiGraphicsExtractor graphics) {
        // Spacings are drawn in composite order, and a fallback Y layer is drawn underneath only
        // while the current level is still incomplete.
        WorldBounds bounds = this.visibleWorldBounds();
        int targetSpacing = this.targetSampleSpacing(bounds);
        Map<Integer, List<PreviewTile>> drawableBySpacing = this.tileCache.drawableTilesBySpacing(
            this.previewContext.dimensionId(),
            this.activeLayerId(),
            this.sampleY
        );
        List<Integer> drawSpacings = this.compositeDrawSpacings(bounds, targetSpacing, drawableBySpacing);
        boolean targetReady = this.visibleTilesReady(bounds, targetSpacing);
        // All tiles are clipped to the viewport, since tiles at the edges extend past it.
        graphics.enableScissor(this.viewport.x(), this.viewport.y(), this.viewport.right(), this.viewport.bottom());
        // The fallback layer goes first, so any ready tiles of the new level paint over it.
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
        for (int spacing : drawSpacings) {
            this.drawAvailableTilesForSpacing(graphics, bounds, spacing, drawableBySpacing.getOrDefault(spacing, List.of()));
        }
        // Once the whole view is ready at the target spacing, that spacing is recorded for
        // eviction protection and the fallback layer is released.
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
        // Collects every spacing that has a ready tile in view, plus the target spacing, each
        // once.
        List<Integer> spacings = new ArrayList<>();
        for (Map.Entry<Integer, List<PreviewTile>> entry : drawableBySpacing.entrySet()) {
            if (this.hasReadyTileForSpacing(bounds, entry.getValue())) {
                TileMath.addDistinct(spacings, entry.getKey());
            }
        }
        TileMath.addDistinct(spacings, targetSpacing);
        // Sorted with the largest TileMath.spacingDistance from the target first and ties toward
        // the larger spacing, so spacings closest to the target are drawn last and end up on top.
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
            // Tiles at another quality are ignored, matching drawAvailableTilesForSpacing's
            // filter.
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
        int worldSize = TileKey.TILE_PIXELS * spacing;
        // Tile positions are measured from the tile containing the camera center, so local offsets
        // stay a few tile widths instead of absolute world coordinates.
        int originTileX = (int)Math.floor(this.camera.centerX() / worldSize);
        int originTileZ = (int)Math.floor(this.camera.centerZ() / worldSize);
        double originWorldX = (double)originTileX * worldSize;
        double originWorldZ = (double)originTileZ * worldSize;
        double originScreenX = this.camera.worldToScreenX(originWorldX, this.viewport.x(), this.viewport.width());
        double originScreenY = this.camera.worldToScreenY(originWorldZ, this.viewport.y(), this.viewport.height());
        // One texture pixel covers spacing * pixelsPerBlock screen pixels; with spacing 2 at 0.25
        // pixels per block, each sample is half a screen pixel wide.
        float screenPixelsPerSample = (float)(spacing * this.camera.pixelsPerBlock());
        boolean drewAny = false;
        graphics.pose().pushMatrix();
        graphics.pose().translate((float)originScreenX, (float)originScreenY);
        graphics.pose().scale(screenPixelsPerSample, screenPixelsPerSample);
        for (PreviewTile tile : drawableTiles) {
            if (tile.key().quality() == this.settledSamplingQuality()
                && TileMath.tileOverlaps(bounds, tile.key())
                && tile.textureId() != null) {
                // Offsets are in texture pixels, since the pose has already been scaled by screen
                // pixels per sample.
                int localX = (tile.key().tileX() - originTileX) * TileKey.TILE_PIXELS;
                int localY = (tile.key().tileZ() - originTileZ) * TileKey.TILE_PIXELS;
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

    /**
     * Draws the whole tile texture at its native size; the caller's pose supplies the translation
     * and scale into screen space.
     */
    private static void drawTileTexture(GuiGraphicsExtractor graphics, PreviewTile tile, int x, int y) {
        Identifier textureId = tile.textureId();
        if (textureId == null) {
            return;
        }
        graphics.blit(RenderPipelines.GUI_TEXTURED, textureId, x, y, 0.0f, 0.0f,
                TileKey.TILE_PIXELS, TileKey.TILE_PIXELS, TileKey.TILE_PIXELS, TileKey.TILE_PIXELS, TileKey.TILE_PIXELS, TileKey.TILE_PIXELS);
    }

    /**
     * Keys returned here survive eviction. They cover the visible area at the target spacing, at
     * the last fully drawn spacing, and at every spacing that has drawable tiles at the current Y,
     * plus the fallback layer.
     */
    private Set<TileKey> protectedDrawKeys() {
        if (this.previewContext == null) {
            return Set.of();
        }
        WorldBounds bounds = this.visibleWorldBounds();
        Set<TileKey> protectedKeys = new HashSet<>();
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
        // Protects the previous Y level's visible tiles while it is still drawn as a fallback.
        if (this.fallbackSampleY != Integer.MIN_VALUE && this.fallbackSampleY != this.sampleY) {
            for (int spacing : this.tileCache.drawableTilesBySpacing(this.previewContext.dimensionId(), this.activeLayerId(), this.fallbackSampleY).keySet()) {
                this.addProtectedTileRange(protectedKeys, bounds, spacing, 0, this.fallbackSampleY);
            }
        }
        return protectedKeys;
    }

    private void addProtectedTileRange(Set<TileKey> protectedKeys, WorldBounds bounds, int spacing, int guardTiles, int protectedSampleY) {
        if (this.previewContext == null) {
            return;
        }
        int worldSize = TileKey.TILE_PIXELS * spacing;
        // The guard widens the inclusive range on every side, so guard 1 adds a one-tile ring
        // around the view.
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
        // Draws nothing when the world origin is off-screen; otherwise the marker is centered on
        // it and clipped to the viewport.
        double screenX = this.camera.worldToScreenX(0.0, this.viewport.x(), this.viewport.width());
        double screenY = this.camera.worldToScreenY(0.0, this.viewport.y(), this.viewport.height());
        if (!this.viewport.contains(screenX, screenY)) {
            return;
        }
        graphics.enableScissor(this.viewport.x(), this.viewport.y(), this.viewport.right(), this.viewport.bottom());
        graphics.pose().pushMatrix();
        graphics.pose().translate((float)screenX, (float)screenY);
        graphics.blit(RenderPipelines.GUI_TEXTURED, SPAWN_LOCATION_TEXTURE, -SPAWN_MARKER_SIZE / 2, -SPAWN_MARKER_SIZE / 2, 0.0f, 0.0f,
                SPAWN_MARKER_SIZE, SPAWN_MARKER_SIZE, SPAWN_MARKER_SIZE, SPAWN_MARKER_SIZE, SPAWN_MARKER_SIZE, SPAWN_MARKER_SIZE);
        graphics.pose().popMatrix();
        graphics.disableScissor();
    }

    private void drawOverlays(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Overlay order decides stacking: slider and center button, the hover box (skipped when
        // the cursor is over editor areas), editor, compare toggle, seed bar, then the toggle
        // tooltip.
        this.drawYSlider(graphics, mouseX, mouseY);
        this.drawCenterButton(graphics);
        if (!this.worldgenEditorContains(mouseX, mouseY)) {
            this.drawHoverInfoBox(graphics, mouseX, mouseY);
        }
        this.drawWorldgenEditor(graphics, mouseX, mouseY);
        this.drawEditorCompareToggle(graphics, this.compareToggleX(), this.compareToggleY());
        this.drawLoadingProgress(graphics, mouseX, mouseY);
        this.drawCompareToggleTooltip(graphics, Minecraft.getInstance().font, mouseX, mouseY);
    }

    private void drawPreviewNotice(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Dims the whole viewport, draws a shadow three pixels down and right, then the panel,
        // border, title, two text sections and the confirm button.
        PreviewNoticeLayout layout = this.previewNoticeLayout();
        Font font = Minecraft.getInstance().font;
        boolean buttonHovered = this.previewNoticeButtonContains(mouseX, mouseY);
        graphics.nextStratum();
        graphics.fill(this.viewport.x(), this.viewport.y(), this.viewport.right(), this.viewport.bottom(), ARGB.color(150, 0, 0, 0));
        graphics.fill(layout.x() + 3, layout.y() + 3, layout.right() + 3, layout.bottom() + 3, ARGB.color(150, 0, 0, 0));
        graphics.fill(layout.x(), layout.y(), layout.right(), layout.bottom(), ARGB.color(250, 20, 24, 28));
        this.drawBorder(graphics, layout.x(), layout.y(), layout.width(), layout.height(), ARGB.color(255, 96, 108, 120));
        int textX = layout.x() + PREVIEW_NOTICE_PADDING;
        int textY = layout.y() + PREVIEW_NOTICE_PADDING;
        graphics.centeredText(font, Component.translatable("screen.seedviewer.world_creation_notice.title"), layout.x() + layout.width() / 2, textY, ARGB.color(255, 245, 247, 250));
        // The 9-pixel gap after the title and the 6-pixel gap between sections must match
        // previewNoticeLayout's height sum; otherwise the button drawn from the layout and the
        // text above it drift apart.
        textY += font.lineHeight + 9;
        textY = this.drawPreviewNoticeSection(graphics, font, Component.translatable("screen.seedviewer.world_creation_notice.data_driven.title"), layout.dataDrivenLines(), textX, textY);
        textY += 6;
        this.drawPreviewNoticeSection(graphics, font, Component.translatable("screen.seedviewer.world_creation_notice.preview_only.title"), layout.previewOnlyLines(), textX, textY);
        int buttonFill = buttonHovered ? ARGB.color(255, 58, 66, 74) : ARGB.color(255, 38, 44, 50);
        int buttonBorder = buttonHovered ? ARGB.color(255, 220, 228, 236) : ARGB.color(255, 122, 134, 146);
        graphics.fill(layout.buttonX(), layout.buttonY(), layout.buttonRight(), layout.buttonBottom(), buttonFill);
        this.drawBorder(graphics, layout.buttonX(), layout.buttonY(), PREVIEW_NOTICE_BUTTON_WIDTH, PREVIEW_NOTICE_BUTTON_HEIGHT, buttonBorder);
        graphics.centeredText(font, Component.translatable("screen.seedviewer.world_creation_notice.confirm"), layout.buttonX() + PREVIEW_NOTICE_BUTTON_WIDTH / 2, layout.buttonY() + (PREVIEW_NOTICE_BUTTON_HEIGHT - font.lineHeight) / 2 + 1, ARGB.color(255, 245, 247, 250));
    }

    private int drawPreviewNoticeSection(GuiGraphicsExtractor graphics, Font font, Component heading, List<FormattedCharSequence> bodyLines, int x, int y) {
        // Heading, then body lines one pixel apart; returns the Y just below the last line so the
        // caller can stack the next section.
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
        // Width is 360 or the viewport minus 48, whichever is smaller, but at least 1; a 300-pixel
        // viewport gives 252 pixels, and the text then wraps at 228.
        int width = Math.max(1, Math.min(PREVIEW_NOTICE_MAX_WIDTH, this.viewport.width() - 2 * PREVIEW_NOTICE_HORIZONTAL_MARGIN));
        int textWidth = Math.max(1, width - 2 * PREVIEW_NOTICE_PADDING);
        List<FormattedCharSequence> dataDrivenLines = font.split(Component.translatable("screen.seedviewer.world_creation_notice.data_driven.body"), textWidth);
        List<FormattedCharSequence> previewOnlyLines = font.split(Component.translatable("screen.seedviewer.world_creation_notice.preview_only.body"), textWidth);
        int sectionHeadingHeight = font.lineHeight + 4;
        int dataDrivenHeight = dataDrivenLines.size() * (font.lineHeight + 1);
        int previewOnlyHeight = previewOnlyLines.size() * (font.lineHeight + 1);
        // Sums padding, title, gaps, both headed sections, a 10-pixel gap above the button, the
        // button and the bottom padding, mirroring drawPreviewNotice's step sizes.
        int height = PREVIEW_NOTICE_PADDING
            + font.lineHeight
            + 9
            + sectionHeadingHeight
            + dataDrivenHeight
            + 6
            + sectionHeadingHeight
            + previewOnlyHeight
            + 10
            + PREVIEW_NOTICE_BUTTON_HEIGHT
            + PREVIEW_NOTICE_PADDING;
        int x = this.viewport.x() + (this.viewport.width() - width) / 2;
        // Vertically centered, but never above the viewport top when the notice is taller than the
        // viewport.
        int y = this.viewport.y() + Math.max(0, (this.viewport.height() - height) / 2);
        int buttonX = x + (width - PREVIEW_NOTICE_BUTTON_WIDTH) / 2;
        int buttonY = y + height - PREVIEW_NOTICE_PADDING - PREVIEW_NOTICE_BUTTON_HEIGHT;
        return new PreviewNoticeLayout(x, y, width, height, buttonX, buttonY, dataDrivenLines, previewOnlyLines);
    }

    private boolean previewNoticeButtonContains(double mouseX, double mouseY) {
        // Recomputes the full layout, including text wrapping, on every hit test so that it always
        // matches what was last drawn for the same viewport.
        PreviewNoticeLayout layout = this.previewNoticeLayout();
        return mouseX >= layout.buttonX()
            && mouseX < layout.buttonRight()
            && mouseY >= layout.buttonY()
            && mouseY < layout.buttonBottom();
    }

    private void dismissPreviewNotice() {
        this.previewNoticeVisible = false;
        // Persisting the dismissal makes later widgets start with previewNoticeVisible false.
        Config.dismissWorldCreationNotice();
        this.playEditorTabClickSound();
    }

    private void drawYSlider(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int x = ySliderX();
        int y = ySliderY();
        int height = ySliderHeight();
        int trackX = x + 6;
        int top = y + Y_SLIDER_VERTICAL_PADDING;
        int bottom = y + height - Y_SLIDER_VERTICAL_PADDING;
        // Handle position comes from yForSampleY, which maps the top of the track to sampleYMax
        // and the bottom to -64.
        int handleY = yForSampleY(sampleY);
        boolean active = ySliderContains(mouseX, mouseY) || ySliderDragging;
        int background = active ? ARGB.color(90, 48, 54, 60) : ARGB.color(190, 20, 24, 28);
        int border = active ? ARGB.color(170, 180, 190, 198) : ARGB.color(150, 76, 84, 92);

        drawControlBox(graphics, x, y, CONTROL_WIDTH, height, background, border);
        graphics.fill(trackX, top, trackX + 1, bottom, ARGB.color(255, 255, 255, 255));
        graphics.fill(trackX - 7, handleY - 3, trackX + 8, handleY + 4, ARGB.color(190, 20, 24, 28));
        graphics.fill(trackX - 6, handleY - 2, trackX + 7, handleY + 3, ARGB.color(255, 235, 238, 242));

        String value = Integer.toString(sampleY);
        Font font = Minecraft.getInstance().font;
        // The level number is centered over the slider box and sits Y_SLIDER_VALUE_OFFSET pixels
        // above it.
        graphics.text(font, value, x + (CONTROL_WIDTH - font.width(value)) / 2, y - Y_SLIDER_VALUE_OFFSET, ARGB.color(255, 220, 226, 234));
    }

    private void drawCenterButton(GuiGraphicsExtractor graphics) {
        int x = centerButtonX();
        int y = centerButtonY();

        drawControlBox(graphics, x, y, CENTER_BUTTON_SIZE, CENTER_BUTTON_SIZE, ARGB.color(220, 22, 26, 30), ARGB.color(255, 86, 96, 106));
        drawCenterIcon(graphics, x, y);
    }

    private void drawCenterIcon(GuiGraphicsExtractor graphics, int buttonX, int buttonY) {
        int iconX = buttonX + 2;
        int iconY = buttonY + 2;

        graphics.blit(RenderPipelines.GUI_TEXTURED, LOCATION_ICON_TEXTURE, iconX, iconY, 0.0F, 0.0F, CENTER_ICON_SIZE, CENTER_ICON_SIZE,
                CENTER_TEXTURE_SIZE, CENTER_TEXTURE_SIZE, CENTER_TEXTURE_SIZE, CENTER_TEXTURE_SIZE);
    }

    private void drawHoverInfoBox(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Only shown while the cursor is over the map, and it reports the block under the cursor.
        if (!viewport.contains(mouseX, mouseY)) {
            return;
        }

        HoverInfo hover = hoverInfo(mouseX, mouseY);
        Font font = Minecraft.getInstance().font;
        boolean scalarMode = activeMode.samplesScalarData();
        String titleLine = scalarMode
                ? activeMode.displayName() + ": " + (hover.scalarValue() != null ? formatScalar(hover.scalarValue()) : "Not sampled")
                : biomeTitle(hover.sample());
        String keyLine = "";
        String xLine = "X: " + hover.blockX();
        String zLine = "Z: " + hover.blockZ();
        // Dark biome colors are brightened for the border and title; without a sampled color, a
        // neutral gray border is used.
        int biomeColor = hover.color() != null ? readableColor(hover.color()) : ARGB.color(255, 75, 84, 92);
        String coordLine = xLine + "  " + zLine;
        // At least 132 pixels wide, and otherwise the widest line plus 18 pixels of padding.
        int boxWidth = Math.max(132, Math.max(font.width(titleLine), Math.max(font.width(keyLine), Math.max(font.width(coordLine), Math.max(font.width(xLine), font.width(zLine))))) + 18);
        // Scalar views show the value, X and Z on three lines; biome views show the biome and one
        // combined coordinate line.
        int lineCount = scalarMode ? 3 : 2;
        int boxHeight = 12 + lineCount * 11;
        // Placed to the right of the editor panel when there is room; otherwise pushed left so it
        // ends 8 pixels inside the viewport's right edge, but never left of viewport.x + 8.
        int x = Math.max(viewport.x() + 8, Math.min(overlayLeftX(), viewport.right() - boxWidth - 8));
        int y = Math.max(viewport.y() + 8, viewport.bottom() - boxHeight - 8);
        graphics.fill(x, y, x + boxWidth, y + boxHeight, ARGB.color(220, 20, 24, 28));
        drawBorder(graphics, x, y, boxWidth, boxHeight, biomeColor);

        int textY = y + 7;
        graphics.text(font, titleLine, x + 8, textY, hover.color() != null ? biomeColor : ARGB.color(255, 245, 247, 250));
        textY += 11;
        if (!keyLine.isEmpty()) {
            graphics.text(font, keyLine, x + 8, textY, ARGB.color(255, 150, 160, 170));
            textY += 11;
        }
        if (scalarMode) {
            graphics.text(font, xLine, x + 8, textY, ARGB.color(255, 115, 190, 255));
            textY += 11;
            graphics.text(font, zLine, x + 8, textY, ARGB.color(255, 255, 184, 105));
        } else {
            graphics.text(font, coordLine, x + 8, textY, ARGB.color(255, 205, 220, 235));
        }
    }

    private static String biomeTitle(@Nullable BiomeSample sample) {
        // Shows "Not sampled" when no ready tile covers the block.
        return sample == null ? "Not sampled" : sample.namespace() + ": " + sample.fullDisplayName();
    }

    private void drawLoadingProgress(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Skipped before the first layout, since every position below is measured from the
        // viewport.
        if (viewport == MapViewport.EMPTY) {
            return;
        }
        LoadingProgress progress = currentLoadingProgress();
        int x = progressBarAreaLeft();
        int areaRight = progressBarAreaRight(x);
        int width = areaRight - x;
        // The bar is hidden when it would be narrower than 80 pixels, which happens when the tab
        // strip leaves little room.
        if (width < 80) {
            return;
        }

        Font font = Minecraft.getInstance().font;
        // A zero or negative total weight shows 0% even before detailFraction is consulted.
        float completion = progress.totalWeight() <= 0.0 ? 0.0F : progress.detailFraction();
        int y = progressBarY();
        int height = 18;
        // A bright border marks a focused or hovered seed field; otherwise a fainter one is used.
        int border = seedInputFocused || seedStatusContains(mouseX, mouseY)
                ? -1
                : 0x66FFFFFF;
        drawSeedProgressBackground(graphics, x, y, width, height, completion);
        drawSeedStatus(graphics, font, x, y, width);
        drawLoadingStatus(graphics, font, x, y, width, completion);
        drawBottomTabFrame(graphics, x, y, width, height, border);
    }

    private void drawSeedStatus(GuiGraphicsExtractor graphics, Font font, int x, int y, int width) {
        // The prefix and field share a baseline centered in the 18-pixel bar; layoutSeedInput uses
        // the same formula so clicks line up with the text.
        int textX = x + 8;
        int textY = y + (18 - font.lineHeight) / 2 + 1;
        String prefix = "Seed: ";
        int color = seedInputFocused
                ? ARGB.color(255, 255, 255, 255)
                : ARGB.color(230, 220, 226, 234);
        drawShadowedString(graphics, font, prefix, textX, textY, color);
        // Layout runs every frame, since the bar's position depends on the viewport and the tab
        // strip.
        layoutSeedInput(font, x, y, width);
        seedInput.setTextColor(color);
        drawSeedInput(graphics, font, textY, color);
    }

    private void layoutSeedInput(Font font, int x, int y, int width) {
        // The field starts right after "Seed: " and ends 6 pixels before where a "100%" label
        // would start, so its width does not change as the percentage changes.
        int valueX = x + 8 + font.width("Seed: ");
        int textRight = Math.max(valueX + 1, loadingStatusTextX(font, x, width, "100%") - 6);
        seedInput.setX(valueX);
        seedInput.setY(y + (18 - font.lineHeight) / 2 + 1);
        seedInput.setWidth(Math.max(1, textRight - valueX));
    }

    // Draws the seed edit box by hand: selection, text and a blinking cursor, always scrolled to the start.
    private void drawSeedInput(GuiGraphicsExtractor graphics, Font font, int textY, int textColor) {
        EditBoxAccessor accessor = (EditBoxAccessor) seedInput;
        // Forcing the display offset to 0 keeps the EditBox's own scroll from shifting text that
        // this method draws from index 0.
        accessor.seedviewer$setDisplayPosition(0);

        int cursorPosition = seedInput.getCursorPosition();
        int highlightPosition = accessor.seedviewer$getHighlightPosition();
        // Draws a selection band when the cursor and highlight ends differ, spanning the text
        // between them.
        if (cursorPosition != highlightPosition) {
            int selectionStart = Math.min(cursorPosition, highlightPosition);
            int selectionEnd = Math.max(cursorPosition, highlightPosition);
            if (selectionStart < selectionEnd) {
                int selectionX = seedInput.getX() + font.width(seedInput.getValue().substring(0, selectionStart));
                int selectionRight = seedInput.getX() + font.width(seedInput.getValue().substring(0, selectionEnd));
                graphics.fill(selectionX, textY - 2, selectionRight, textY + 12 - 2, ARGB.color(210, 28, 54, 66));
            }
        }

        graphics.text(font, seedInput.getValue(), seedInput.getX(), textY, textColor);

        // The cursor blinks in 500 ms phases, only while the field is focused with no selection,
        // and is clamped to the field's right edge.
        if (seedInputFocused && cursorPosition == highlightPosition && System.currentTimeMillis() / 500L % 2L == 0L) {
            int cursorX = seedInput.getX() + font.width(seedInput.getValue().substring(0, cursorPosition));
            cursorX = Math.min(seedInput.getX() + seedInput.getWidth() - 1, cursorX);
            graphics.fill(cursorX, textY - 1, cursorX + 1, textY + font.lineHeight + 1, ARGB.color(235, 235, 242, 248));
        }
    }

    private void drawSeedProgressBackground(GuiGraphicsExtractor graphics, int x, int y, int width, int height, float completion) {
        // The inner area is inset 2 pixels left and right; completion is clamped to [0, 1], so a
        // 200-pixel bar at 50% fills 98 of its 196 inner pixels.
        int innerLeft = x + 2;
        int innerRight = x + width - 2;
        int innerTop = y + 1;
        int innerBottom = y + height - 2;
        int fillWidth = Math.round(Math.max(0, innerRight - innerLeft) * Math.max(0.0F, Math.min(1.0F, completion)));

        graphics.fill(innerLeft, innerTop, innerRight, innerBottom, SEED_PROGRESS_FILL_EMPTY);
        if (fillWidth > 0) {
            graphics.fill(innerLeft, innerTop, Math.min(innerRight, innerLeft + fillWidth), innerBottom, 0xE6000000);
        }
    }

    private void drawLoadingStatus(GuiGraphicsExtractor graphics, Font font, int x, int y, int width, float completion) {
        // percent floors, so 0.999 shows as 99% and only a fully loaded view shows 100%.
        String label = percent(completion) + "%";
        int textX = loadingStatusTextX(font, x, width, label);
        int textY = y + (18 - font.lineHeight) / 2 + 1;
        drawShadowedString(graphics, font, label, textX, textY, ARGB.color(235, 225, 234, 242));
    }

    private int loadingStatusTextX(Font font, int x, int width, String label) {
        // The label sits in a right-hand block at least SEED_PROGRESS_LABEL_MIN_WIDTH wide,
        // centered and shifted 6 pixels right, but never closer than 6 pixels to the bar's right
        // edge.
        int labelWidth = seedProgressLabelWidth(font);
        int labelLeft = Math.max(x, x + width - labelWidth);
        int centeredTextX = labelLeft + (x + width - labelLeft - font.width(label)) / 2;
        return Math.min(x + width - font.width(label) - SEED_PROGRESS_LABEL_RIGHT_OFFSET, centeredTextX + 6);
    }

    private int seedProgressLabelWidth(Font font) {
        return Math.max(SEED_PROGRESS_LABEL_MIN_WIDTH, font.width("100%") + 16);
    }

    private void drawStatus(GuiGraphicsExtractor graphics, String message) {
        Font font = Minecraft.getInstance().font;
        // Falls back to the widget's own corner when no viewport has been laid out yet.
        int x = viewport == MapViewport.EMPTY ? getX() + 14 : viewport.x() + 14;
        int y = viewport == MapViewport.EMPTY ? getY() + 14 : viewport.y() + 14;
        graphics.text(font, message, x, y, ARGB.color(255, 255, 220, 170));
    }

    private void drawControlBox(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int background, int border) {
        graphics.fill(x, y, x + width, y + height, background);
        drawBorder(graphics, x, y, width, height, border);
    }

    private void drawBorder(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int border) {
        // Draws a one-pixel frame on the inside of the rectangle, so width and height include the
        // border.
        graphics.fill(x, y, x + width, y + 1, border);
        graphics.fill(x, y + height - 1, x + width, y + height, border);
        graphics.fill(x, y, x + 1, y + height, border);
        graphics.fill(x + width - 1, y, x + width, y + height, border);
    }

    private void drawShadowedString(GuiGraphicsExtractor graphics, Font font, String text, int x, int y, int color) {
        graphics.text(font, text, x, y, color);
    }

    private void drawUnderline(GuiGraphicsExtractor graphics, int x, int y, int width, int color) {
        // A two-pixel dark strip below y with a one-pixel colored line directly above it.
        graphics.fill(x, y, x + width, y + 2, ARGB.color(150, 42, 42, 42));
        graphics.fill(x, y - 1, x + width, y, color);
    }

    private void drawWorldgenEditor(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (viewport == MapViewport.EMPTY) {
            return;
        }

        Font font = Minecraft.getInstance().font;
        int x = worldgenEditorPanelX();
        int y = viewport.y();
        drawEditorTabButtons(graphics, font, mouseX, mouseY);
        // Tab buttons are drawn even when the panel is closed, since they are how the panel opens.
        if (!worldgenEditorOpen) {
            return;
        }

        int width = worldgenEditorPanelWidth();
        // Clamped every frame because content height shifts with search text, expanded groups and
        // the open document; this also saves the open document's view state.
        clampWorldgenEditorScrollInPlace();
        int contentTop = y + EDITOR_HEADER_HEIGHT;
        int contentBottom = worldgenEditorPanelBottom();

        // The JSON tab draws its own layout with explorer, code view and action bar, and skips the
        // generic scrolled list below.
        if (isJsonEditorTab()) {
            drawJsonDocumentEditor(graphics, font, mouseX, mouseY, x, contentTop, width, contentBottom);
            if (editorDocumentOpen(editorDocumentKind())) {
                drawWorldgenEditorScrollbar(graphics);
            }
            drawWorldgenEditorHoverTooltip(graphics, font, mouseX, mouseY);
            return;
        }

        graphics.fill(x, contentTop, x + width, contentBottom, ARGB.color(235, 18, 20, 22));
        // The biomes tab reserves room at the bottom for its reset action bar.
        int listBottom = worldgenEditorTab == EditorTab.BIOMES
                ? contentBottom - EDITOR_ACTION_BAR_HEIGHT
                : contentBottom;
        if (worldgenEditorTab == EditorTab.BIOMES) {
            graphics.fill(x, listBottom - 1, x + width, listBottom, ARGB.color(210, 62, 68, 74));
            drawBiomeResetActionBar(graphics, font, x, listBottom, x + width, contentBottom, mouseX, mouseY);
        }
        graphics.enableScissor(x, contentTop, x + width, listBottom);
        // Content is drawn shifted up by the shared scroll and clipped to the list area above any
        // action bar.
        drawEditorTabContents(graphics, font, x, contentTop - worldgenEditorScroll, width, mouseX, mouseY);
        graphics.disableScissor();
        drawWorldgenEditorScrollbar(graphics);
        drawWorldgenEditorHoverTooltip(graphics, font, mouseX, mouseY);
    }

    private void drawEditorTabButtons(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY) {
        int tabWidth = editorTabButtonWidth();
        int tabY = editorTabButtonY();
        for (EditorTab tab : EditorTab.values()) {
            int tabX = editorTabButtonX(tab, tabWidth);
            String label = tab.displayName();
            // A tab counts as selected only while the panel is open, so a closed panel shows every
            // tab unselected.
            boolean selected = worldgenEditorOpen && tab == worldgenEditorTab;
            boolean highlighted = editorTabButtonContains(tab, mouseX, mouseY, tabWidth);
            drawEditorTabBackground(graphics, tabX, tabY, tabWidth, selected, highlighted);
            int labelX = tabX + (tabWidth - font.width(label)) / 2;
            int labelY = tabY + (EDITOR_TAB_BUTTON_HEIGHT - font.lineHeight) / 2 + 1;
            int color = selected ? ARGB.color(255, 255, 255, 255) : ARGB.color(220, 218, 222, 226);
            drawShadowedString(graphics, font, label, labelX, labelY, color);
            if (selected) {
                // The underline under the selected label is at most 4 pixels narrower than the
                // tab.
                int underlineWidth = Math.min(font.width(label), tabWidth - 4);
                int underlineX = tabX + (tabWidth - underlineWidth) / 2;
                graphics.fill(underlineX, tabY + EDITOR_TAB_BUTTON_HEIGHT - 2, underlineX + underlineWidth, tabY + EDITOR_TAB_BUTTON_HEIGHT - 1,
                        ARGB.color(255, 255, 255, 255));
            }
        }
    }

    private void drawEditorTabBackground(GuiGraphicsExtractor graphics, int x, int y, int width, boolean selected, boolean highlighted) {
        // The selected tab gets no fill, leaving it open onto the panel below.
        if (!selected) {
            graphics.fill(x + 2, y + 1, x + width - 2, y + EDITOR_TAB_BUTTON_HEIGHT - 2, highlighted ? EDITOR_TAB_FILL_HOVERED : EDITOR_TAB_FILL);
        }
        int border = selected || highlighted ? EDITOR_TAB_BORDER_HOVERED : EDITOR_TAB_BORDER;
        drawBottomTabFrame(graphics, x, y, width, EDITOR_TAB_BUTTON_HEIGHT, border);
    }

    private void drawBottomTabFrame(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int border) {
        // Draws a frame with no top edge: a shadow line on the left, right and bottom edges, and
        // the border color one pixel inside it.
        int top = y + 1;
        int bottom = y + height;
        int borderBottom = bottom - 2;
        int shadowBottom = bottom - 1;

        graphics.fill(x, top, x + 1, shadowBottom, EDITOR_TAB_BORDER_SHADOW);
        graphics.fill(x + width - 1, top, x + width, shadowBottom, EDITOR_TAB_BORDER_SHADOW);
        graphics.fill(x, shadowBottom, x + width, bottom, EDITOR_TAB_BORDER_SHADOW);

        graphics.fill(x + 1, top, x + 2, borderBottom, border);
        graphics.fill(x + width - 2, top, x + width - 1, borderBottom, border);
        graphics.fill(x + 1, borderBottom, x + width - 1, borderBottom + 1, border);
    }

    private void drawEditorTabContents(
            GuiGraphicsExtractor graphics,
            Font font,
            int panelX,
            int y,
            int panelWidth,
            int mouseX,
            int mouseY
    ) {
        // Selects the list drawer for the non-JSON tabs; the JSON tab returns before this call in
        // drawWorldgenEditor.
        switch (worldgenEditorTab) {
            case WORLDGEN -> drawWorldgenEditorControls(graphics, font, panelX, y, panelWidth);
            case BIOMES -> drawBiomeSelectionList(graphics, font, panelX, y, panelWidth, mouseX, mouseY);
            case VIEWS -> drawWorldgenEditorViews(graphics, font, panelX, y, panelWidth, mouseX, mouseY);
        }
    }

    private void drawWorldgenEditorControls(GuiGraphicsExtractor graphics, Font font, int panelX, int y, int panelWidth) {
        int contentX = panelX + 12;
        // 24 px covers the left and right margins; the scrollbar's width and margin reserve more
        // room on the right.
        int contentWidth = panelWidth - 24 - EDITOR_SCROLLBAR_WIDTH - EDITOR_SCROLLBAR_MARGIN;
        int rowY = y + 8;
        if (!worldgenEditor.hasControls()) {
            drawShadowedString(graphics, font, "Noise settings unavailable", contentX, rowY + 8, ARGB.color(225, 225, 225, 225));
            return;
        }

        for (EditorControlGroup group : worldgenEditorGroups()) {
            if (!worldgenEditorGroupVisible(group)) {
                continue;
            }
            // Groups hidden by a collapsed ancestor are skipped entirely, matching
            // worldgenEditorGroupAt and worldgenEditorContentHeight.
            boolean expanded = worldgenEditorExpandedGroups.contains(group.name());
            drawWorldgenEditorGroupHeader(graphics, font, group, expanded, contentX, rowY, contentWidth);
            rowY += EDITOR_GROUP_HEIGHT;
            // Only expanded leaf groups list their controls.
            if (!group.leaf() || !expanded) {
                continue;
            }
            for (int index = group.startIndex(); index < group.endIndex(); index++) {
                // Controls are indented 10 pixels per group depth plus 10, so controls in a
                // top-level group start 10 pixels in.
                int controlIndent = group.depth() * 10 + 10;
                drawWorldgenEditorControl(graphics, font, worldgenEditor.controls().get(index), contentX + controlIndent, rowY, contentWidth - controlIndent);
                rowY += EDITOR_ROW_HEIGHT;
            }
        }
    }

    private void drawWorldgenEditorGroupHeader(GuiGraphicsExtractor graphics, Font font, EditorControlGroup group,
            boolean expanded, int x, int y, int width) {
        // Headers of groups holding edited controls are drawn brighter and underlined even while
        // collapsed.
        int edited = activeWorldgenEditCount(group);
        String indicator = expanded ? "- " : "+ ";
        int indent = group.depth() * 10;
        // The label keeps at least 40 pixels before it is shortened, even in a very narrow panel.
        String label = shorten(font, indicator + group.label(), Math.max(40, width - indent - 4));
        int color = edited > 0 ? ARGB.color(255, 255, 255, 255) : ARGB.color(235, 230, 232, 235);
        drawShadowedString(graphics, font, label, x + indent, y + 5, color);
        if (expanded || edited > 0) {
            drawUnderline(graphics, x + indent, y + EDITOR_GROUP_HEIGHT - 1, width - indent, ARGB.color(210, 255, 255, 255));
        }
    }

    private void drawWorldgenEditorControl(GuiGraphicsExtractor graphics, Font font,
            WorldgenEditorState.Control control, int x, int y, int width) {
        boolean focused = control.id().equals(worldgenEditorFocusedControlId);
        int valueBoxX = x + width - EDITOR_VALUE_WIDTH;
        String label = shorten(font, control.label(), Math.max(32, valueBoxX - x - 8));
        // The focused control shows the text being typed rather than its stored value.
        String value = focused ? worldgenEditorEditText : worldgenEditor.valueText(control);
        drawShadowedString(graphics, font, label, x, y + 6, ARGB.color(255, 255, 255, 255));
        String shortenedValue = shorten(font, value, 76);
        // Values are right-aligned in the 84-pixel value box with a 4-pixel inset after shortening
        // to 76 pixels.
        int valueX = valueBoxX + EDITOR_VALUE_WIDTH - font.width(shortenedValue) - 4;
        int valueY = y + 6;
        // The invalid flag is not tied to a control, but only the focused control shows edit
        // text, so only its value is tinted.
        int valueColor = focused && worldgenEditorEditInvalid ? ARGB.color(255, 255, 105, 105) : ARGB.color(255, 255, 255, 255);
        drawShadowedString(graphics, font, shortenedValue, valueX, valueY, valueColor);
        if (focused) {
            drawUnderline(graphics, valueBoxX, valueY + 12, EDITOR_VALUE_WIDTH,
                    worldgenEditorEditInvalid ? ARGB.color(255, 255, 105, 105) : ARGB.color(255, 255, 255, 255));
        }
    }

    private void drawWorldgenEditorViews(GuiGraphicsExtractor graphics, Font font, int panelX, int y, int panelWidth,
            int mouseX, int mouseY) {
        List<MapMode> modes = settingsModes();
        // Rows are 12 pixels tall from settingsViewsRowY, the same formula
        // worldgenEditorViewModeAt uses to turn a cursor Y back into an index.
        int rowY = settingsViewsRowY(y);
        int labelX = panelX + 7;
        int labelWidth = panelWidth - 16 - EDITOR_SCROLLBAR_WIDTH - EDITOR_SCROLLBAR_MARGIN;
        drawShadowedString(graphics, font, "Views", labelX, y + 5, ARGB.color(235, 210, 214, 218));
        for (MapMode mode : modes) {
            boolean selected = mode.id().equals(activeMode.id());
            // Modes without a sampler are dimmed but still listed; clicking them shows the mode
            // message instead of switching.
            boolean selectable = modeSelectable(mode);
            boolean hovered = mouseX >= panelX && mouseX < panelX + panelWidth && mouseY >= rowY && mouseY < rowY + 12;
            if (selected || hovered) {
                graphics.fill(panelX + 1, rowY, panelX + panelWidth - 1, rowY + 12,
                        selected ? ARGB.color(210, 28, 54, 66) : ARGB.color(90, 48, 54, 60));
            }
            String label = shorten(font, mode.displayName(), Math.max(24, labelWidth));
            int color = selectable ? ARGB.color(255, 255, 255, 255) : ARGB.color(170, 190, 194, 198);
            drawShadowedString(graphics, font, label, labelX, rowY + 2, color);
            rowY += 12;
        }
        // The message shows below the mode list until modeMessageUntil passes;
        // settingsModeMessageHeight shifts the rows below by the same 16 pixels.
        if (System.currentTimeMillis() < modeMessageUntil && !modeMessage.isEmpty()) {
            drawShadowedString(graphics, font, shorten(font, modeMessage, Math.max(24, labelWidth)), labelX, rowY + 4,
                    ARGB.color(230, 255, 255, 255));
        }
        // The quality and worker rows take their Y from the same helpers the hit tests use, so
        // they stay aligned when a message appears.
        int qualityY = settingsQualityHeadingY(y);
        drawSettingsQualityRow(graphics, font, panelX, qualityY, panelWidth, mouseX, mouseY);
        int workerY = settingsWorkerHeadingY(y);
        drawSettingsWorkerRow(graphics, font, panelX, workerY, panelWidth, mouseX, mouseY);
    }

    private void drawSettingsQualityRow(GuiGraphicsExtractor graphics, Font font, int panelX, int y, int panelWidth,
            int mouseX, int mouseY) {
        // The slider track and knob appear only while the row is hovered or being dragged;
        // otherwise the value alone sits at the right edge.
        boolean active = settingsQualityRowContains(mouseX, mouseY) || settingsQualitySliderDragging;
        if (active) {
            graphics.fill(panelX + 1, y, panelX + panelWidth - 1, y + SETTINGS_QUALITY_ROW_HEIGHT, ARGB.color(90, 48, 54, 60));
        }
        int iconX = panelX + 7;
        int iconY = y + (SETTINGS_QUALITY_ROW_HEIGHT - SETTINGS_PREVIEW_ICON_SIZE) / 2 - 1;
        graphics.blit(RenderPipelines.GUI_TEXTURED, PREVIEW_ICON_TEXTURE, iconX, iconY, 0.0F, 0.0F, SETTINGS_PREVIEW_ICON_SIZE,
                SETTINGS_PREVIEW_ICON_SIZE, 11, 11, 11, 11);
        String value = previewQuality.displayName();
        int rowRight = settingsQualityTrackRight(panelX, panelWidth);
        int valueX;
        if (active) {
            int trackWidth = settingsQualityTrackWidth(panelWidth);
            int trackX = rowRight - trackWidth;
            int trackY = y + SETTINGS_QUALITY_ROW_HEIGHT / 2;
            valueX = trackX - 8 - font.width(value);
            graphics.fill(trackX, trackY, rowRight, trackY + 1, ARGB.color(255, 255, 255, 255));
            // Knob positions are evenly spaced by quality ordinal from the left end to the right
            // end of the track.
            int knobX = settingsQualitySliderStopX(trackX, trackWidth, previewQuality.ordinal());
            graphics.fill(knobX - 3, trackY - 7, knobX + 4, trackY + 8, ARGB.color(190, 20, 24, 28));
            graphics.fill(knobX - 2, trackY - 6, knobX + 3, trackY + 7, ARGB.color(255, 255, 255, 255));
        } else {
            valueX = rowRight - font.width(value);
        }
        int textY = y + (SETTINGS_QUALITY_ROW_HEIGHT - font.lineHeight) / 2;
        int labelX = iconX + SETTINGS_PREVIEW_ICON_SIZE + 5;
        String label = shorten(font, "Preview Quality", Math.max(10, valueX - labelX - 8));
        drawShadowedString(graphics, font, label, labelX, textY, ARGB.color(255, 242, 246, 250));
        drawShadowedString(graphics, font, value, valueX, textY, ARGB.color(255, 255, 255, 255));
    }

    private void drawSettingsWorkerRow(GuiGraphicsExtractor graphics, Font font, int panelX, int y, int panelWidth,
            int mouseX, int mouseY) {
        boolean active = settingsWorkerRowContains(mouseX, mouseY) || settingsWorkerSliderDragging;
        if (active) {
            graphics.fill(panelX + 1, y, panelX + panelWidth - 1, y + SETTINGS_WORKER_ROW_HEIGHT, ARGB.color(90, 48, 54, 60));
        }
        int iconX = panelX + 7;
        int iconY = y + (SETTINGS_WORKER_ROW_HEIGHT - SETTINGS_CPU_ICON_SIZE) / 2 - 1;
        graphics.blit(RenderPipelines.GUI_TEXTURED, CPU_ICON_TEXTURE, iconX, iconY, 0.0F, 0.0F, SETTINGS_CPU_ICON_SIZE,
                SETTINGS_CPU_ICON_SIZE, 11, 11, 11, 11);
        String value = Integer.toString(previewWorkerLimit);
        int rowRight = settingsWorkerTrackRight(panelX, panelWidth);
        int valueX;
        if (active) {
            int trackWidth = settingsWorkerTrackWidth(panelWidth);
            int trackX = rowRight - trackWidth;
            int trackY = y + SETTINGS_WORKER_ROW_HEIGHT / 2;
            valueX = trackX - 8 - font.width(value);
            graphics.fill(trackX, trackY, rowRight, trackY + 1, ARGB.color(255, 255, 255, 255));
            // Knob position maps 1 worker to the left end and
            // TileScheduler.maxConfigurableWorkers() to the right end.
            int knobX = settingsWorkerSliderStopX(trackX, trackWidth, previewWorkerLimit);
            graphics.fill(knobX - 3, trackY - 7, knobX + 4, trackY + 8, ARGB.color(190, 20, 24, 28));
            graphics.fill(knobX - 2, trackY - 6, knobX + 3, trackY + 7, ARGB.color(255, 255, 255, 255));
        } else {
            valueX = rowRight - font.width(value);
        }
        int textY = y + (SETTINGS_WORKER_ROW_HEIGHT - font.lineHeight) / 2;
        int labelX = iconX + SETTINGS_CPU_ICON_SIZE + 5;
        String label = shorten(font, "CPU Threads", Math.max(10, valueX - labelX - 8));
        drawShadowedString(graphics, font, label, labelX, textY, ARGB.color(255, 242, 246, 250));
        drawShadowedString(graphics, font, value, valueX, textY, ARGB.color(255, 255, 255, 255));
    }

    private void drawBiomeSelectionList(GuiGraphicsExtractor graphics, Font font, int panelX, int y, int panelWidth,
            int mouseX, int mouseY) {
        int contentX = panelX + 10;
        int contentWidth = biomeContentWidth(panelWidth);
        // Without a context both sections read from the empty catalog, so they show "(0)" and
        // "None".
        BiomeCatalog catalog = previewContext == null ? BiomeCatalog.EMPTY : previewContext.biomeCatalog();
        List<BiomeCatalog.Entry> generated = filteredBiomes(catalog.generated());
        List<BiomeCatalog.Entry> unableToGenerate = filteredBiomes(catalog.unableToGenerate());
        int rowY = y + BIOME_LIST_TOP_PADDING;
        // Only the generated section is selectable; biomes that cannot generate are listed for
        // reference.
        rowY = drawBiomeSection(graphics, font, "Biomes", generated, true, contentX, rowY, contentWidth, panelX,
                panelWidth, mouseX, mouseY);
        rowY += BIOME_LIST_SECTION_GAP;
        drawBiomeSection(graphics, font, "Unable to Generate", unableToGenerate, false, contentX, rowY, contentWidth,
                panelX, panelWidth, mouseX, mouseY);
    }

    private int drawBiomeSection(GuiGraphicsExtractor graphics, Font font, String title,
            List<BiomeCatalog.Entry> entries, boolean selectable, int contentX, int y, int contentWidth, int panelX,
            int panelWidth, int mouseX, int mouseY) {
        String heading = title + " (" + entries.size() + ")";
        drawShadowedString(graphics, font, heading, contentX, y + 4, ARGB.color(235, 210, 214, 218));
        int rowY = y + BIOME_SECTION_HEADER_HEIGHT;
        // An empty section still takes one row for "None", which worldgenEditorContentHeight
        // counts through Math.max(1, count).
        if (entries.isEmpty()) {
            drawShadowedString(graphics, font, "None", contentX, rowY + 3, ARGB.color(180, 176, 188, 202));
            return rowY + BIOME_ROW_HEIGHT;
        }
        for (BiomeCatalog.Entry entry : entries) {
            // Rows outside the band between the header and the action bar are skipped; the scissor
            // alone would clip them, but skipping avoids drawing hidden rows.
            if (rowY + BIOME_ROW_HEIGHT >= viewport.y() + EDITOR_HEADER_HEIGHT && rowY < worldgenEditorPanelBottom() - EDITOR_ACTION_BAR_HEIGHT) {
                drawBiomeRow(graphics, font, entry, selectable, contentX, rowY, contentWidth, panelX, panelWidth,
                        mouseX, mouseY);
            }
            rowY += BIOME_ROW_HEIGHT;
        }
        return rowY;
    }

    private void drawBiomeRow(GuiGraphicsExtractor graphics, Font font, BiomeCatalog.Entry entry, boolean selectable,
            int contentX, int y, int contentWidth, int panelX, int panelWidth, int mouseX, int mouseY) {
        boolean selected = selectedBiomeIds.contains(entry.id());
        boolean hovered = selectable && mouseX >= panelX && mouseX < panelX + panelWidth && mouseY >= y
                && mouseY < y + BIOME_ROW_HEIGHT;
        // Row fill mixes the biome color into a dark base, more strongly when selected or hovered;
        // see biomeRowFill for the weights.
        int fill = biomeRowFill(entry.color(), selected, hovered, selectable);
        int border = selected ? blendOpaque(ARGB.color(255, 160, 182, 204), entry.color(), 0.45F)
                : hovered ? ARGB.color(170, 180, 190, 198) : ARGB.color(70, 92, 98, 104);
        drawBorder(graphics, contentX, y + 1, contentWidth, 14, border);
        graphics.fill(contentX + 1, y + 2, contentX + contentWidth - 1, y + BIOME_ROW_HEIGHT - 2, fill);
        // Selected rows also get a two-pixel accent bar in the brightened biome color at their
        // left edge.
        if (selected) {
            graphics.fill(contentX + 2, y + 3, contentX + 4, y + BIOME_ROW_HEIGHT - 3, readableColor(entry.color()));
        }
        String label = shorten(font, entry.displayName(), Math.max(24, contentWidth - 10));
        int textColor = selectable ? ARGB.color(255, 242, 246, 250) : ARGB.color(150, 174, 180, 186);
        drawShadowedString(graphics, font, label, contentX + 7, y + 4, textColor);
    }

    private void drawBiomeResetActionBar(GuiGraphicsExtractor graphics, Font font, int x, int y, int right, int bottom,
            int mouseX, int mouseY) {
        graphics.fill(x, y, right, bottom, ARGB.color(235, 18, 20, 22));
        // Reset is drawn disabled while nothing is selected, matching biomeResetButtonContains,
        // which ignores clicks in that state.
        drawEditorButton(graphics, font, "Reset", x + 8, y + (bottom - y - EDITOR_BUTTON_HEIGHT) / 2,
                !selectedBiomeIds.isEmpty(), biomeResetButtonContains(mouseX, mouseY));
        drawBiomeSearchBox(graphics, font, mouseX, mouseY);
    }

    private void drawBiomeSearchBox(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY) {
        int x = biomeSearchBoxX();
        int y = biomeActionButtonY();
        int width = biomeSearchBoxWidth();
        boolean hovered = biomeSearchBoxContains(mouseX, mouseY);
        int border = biomeSearchFocused ? ARGB.color(255, 235, 238, 242)
                : hovered ? ARGB.color(210, 132, 142, 152) : ARGB.color(150, 76, 84, 92);
        int background = biomeSearchFocused ? ARGB.color(235, 24, 28, 32) : ARGB.color(210, 20, 24, 28);
        drawBorder(graphics, x, y, width, 18, border);
        graphics.fill(x + 1, y + 1, x + width - 1, y + 18 - 1, background);
        boolean empty = biomeSearchQuery.isEmpty();
        // Shows the raw query, untrimmed, or a dim "Search" when it is empty.
        String value = empty ? "Search" : biomeSearchQuery;
        String label = shorten(font, value, Math.max(0, width - 12));
        int textColor = empty ? ARGB.color(170, 150, 156, 162) : ARGB.color(255, 240, 246, 252);
        int textX = x + 6;
        int textY = y + 5;
        graphics.text(font, label, textX, textY, textColor);
        // Blinking caret, toggled every 500 ms
        if (biomeSearchFocused && System.currentTimeMillis() / 500L % 2L == 0L) {
            int cursorX = empty ? textX : Math.min(x + width - 5, textX + font.width(label));
            graphics.fill(cursorX, y + 4, cursorX + 1, y + 18 - 4, ARGB.color(255, 240, 246, 252));
        }
    }

    private void drawJsonDocumentEditor(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY, int panelX,
            int contentTop, int panelWidth, int contentBottom) {
        WorldgenEditorState.DocumentKind kind = editorDocumentKind();
        // Called for its side effect: it repairs or clears a stale selection before anything below
        // reads it.
        selectedEditorDocument(kind);
        boolean documentOpen = editorDocumentOpen(kind);
        int actionTop = contentBottom - EDITOR_ACTION_BAR_HEIGHT;
        // With no document open the whole panel becomes the explorer tree, without an action bar.
        if (!documentOpen) {
            graphics.fill(panelX, contentTop, panelX + panelWidth, contentBottom, ARGB.color(235, 18, 20, 22));
            drawJsonExplorer(graphics, font, kind, panelX, contentTop, panelWidth, contentBottom, mouseX, mouseY);
            return;
        }
        graphics.fill(panelX, contentTop, panelX + panelWidth, contentBottom, ARGB.color(235, 12, 14, 16));
        graphics.fill(panelX, actionTop - 1, panelX + panelWidth, actionTop, ARGB.color(210, 62, 68, 74));
        drawSelectedJsonDocument(graphics, font, kind, panelX, contentTop, panelX + panelWidth, actionTop, mouseX,
                mouseY);
        drawJsonEditorActions(graphics, font, kind, panelX, actionTop, panelX + panelWidth, contentBottom, mouseX,
                mouseY);
    }

    private void drawJsonExplorer(GuiGraphicsExtractor graphics, Font font, WorldgenEditorState.DocumentKind kind,
            int x, int y, int width, int bottom, int mouseX, int mouseY) {
        List<EditorTreeRow> rows = editorTreeRows(kind);
        int contentHeight = rows.size() * EDITOR_EXPLORER_ROW_HEIGHT + 8;
        // Clamped against the rows actually built this frame, so collapsing folders never leaves
        // the tree scrolled past its end.
        editorExplorerScroll = clampEditorExplorerScroll(editorExplorerScroll, contentHeight, bottom - y);
        int rowY = y + 4 - editorExplorerScroll;
        graphics.enableScissor(x, y, x + width, bottom);
        for (EditorTreeRow row : rows) {
            if (rowY + EDITOR_EXPLORER_ROW_HEIGHT >= y && rowY < bottom) {
                // A folder row is selected by folder key and a document row by document id, so at
                // most one of each is highlighted.
                boolean selected = row.folder() ? Objects.equals(selectedFolderKey(kind), row.key())
                        : Objects.equals(selectedDocumentId(kind), row.documentId());
                boolean hovered = mouseX >= x && mouseX < x + width && mouseY >= rowY && mouseY < rowY + EDITOR_EXPLORER_ROW_HEIGHT;
                // Documents with edits get a reddish background, lighter when hovered, unless they
                // are also selected.
                boolean edited = !row.folder() && editorDocumentEditCount(row.documentId()) > 0;
                if (selected) {
                    graphics.fill(x + 1, rowY, x + width - 1, rowY + EDITOR_EXPLORER_ROW_HEIGHT, ARGB.color(210, 28, 54, 66));
                } else if (edited) {
                    graphics.fill(x + 1, rowY, x + width - 1, rowY + EDITOR_EXPLORER_ROW_HEIGHT,
                            hovered ? ARGB.color(115, 126, 38, 42) : ARGB.color(80, 150, 30, 32));
                } else if (hovered) {
                    graphics.fill(x + 1, rowY, x + width - 1, rowY + EDITOR_EXPLORER_ROW_HEIGHT, ARGB.color(90, 48, 54, 60));
                }
                int labelX = x + 5 + row.depth() * 9;
                // Folders show "v " when expanded and "> " when collapsed; documents are marked
                // "{} ".
                String prefix = row.folder() ? editorExpandedFolders.contains(row.key()) ? "v " : "> " : "{} ";
                int labelWidth = Math.max(24, x + width - labelX - 4);
                String label = shorten(font, prefix + row.label(), labelWidth);
                int color = row.folder() ? ARGB.color(245, 224, 226, 230) : ARGB.color(235, 202, 214, 226);
                drawShadowedString(graphics, font, label, labelX, rowY + 2, color);
            }
            rowY += EDITOR_EXPLORER_ROW_HEIGHT;
        }
        graphics.disableScissor();
    }

    private void drawSelectedJsonDocument(GuiGraphicsExtractor graphics, Font font,
            WorldgenEditorState.DocumentKind kind, int x, int y, int right, int bottom, int mouseX, int mouseY) {
        WorldgenEditorState.Document document = selectedEditorDocument(kind);
        if (document == null) {
            drawShadowedString(graphics, font, "No JSON documents found", x + 10, y + 10,
                    ARGB.color(220, 230, 232, 235));
            return;
        }
        String breadcrumb = shorten(font, document.breadcrumb(), Math.max(24, right - x - 16));
        drawShadowedString(graphics, font, breadcrumb, x + 8, y + 6, ARGB.color(235, 176, 188, 202));
        int codeTop = y + EDITOR_JSON_HEADER_HEIGHT;
        // The same line list drives drawing, horizontal scroll limits and click mapping in
        // jsonEditorControlAt.
        List<WorldgenEditorState.JsonLine> lines = worldgenEditor.jsonLines(document);
        editorJsonHorizontalScroll = clampEditorJsonHorizontalScroll(editorJsonHorizontalScroll, font, lines, x, right);
        // The horizontal scrollbar takes the bottom 9 pixels of the code area, but never starts
        // above the code top.
        int scrollbarTop = Math.max(codeTop, bottom - EDITOR_JSON_HORIZONTAL_SCROLLBAR_HEIGHT);
        graphics.enableScissor(x, codeTop, right, scrollbarTop);
        // Vertical scroll of the code view is the shared worldgenEditorScroll, which
        // setOpenDocumentId saves and restores per document.
        int lineY = codeTop - worldgenEditorScroll;
        for (int i = 0; i < lines.size(); i++) {
            WorldgenEditorState.JsonLine line = lines.get(i);
            if (lineY + EDITOR_JSON_LINE_HEIGHT >= codeTop && lineY < scrollbarTop) {
                drawJsonLine(graphics, font, line, i + 1, x, right, lineY, editorJsonHorizontalScroll);
            }
            lineY += EDITOR_JSON_LINE_HEIGHT;
        }
        graphics.disableScissor();
        drawJsonHorizontalScrollbar(graphics, font, lines, x, scrollbarTop, right);
    }

    private void drawJsonLine(GuiGraphicsExtractor graphics, Font font, WorldgenEditorState.JsonLine line, int lineNumber, int x, int right, int y, int horizontalScroll) {
        // A line is focused when its control is the one being typed into; edited lines get a red
        // band and a red line number.
        boolean focused = line.controlId() != null && line.controlId().equals(worldgenEditorFocusedControlId);
        boolean edited = line.controlId() != null && worldgenEditor.isEdited(line.controlId());
        if (edited) {
            graphics.fill(x, y, right, y + EDITOR_JSON_LINE_HEIGHT, ARGB.color(80, 150, 30, 32));
            graphics.fill(x, y, x + 2, y + EDITOR_JSON_LINE_HEIGHT, ARGB.color(190, 230, 55, 58));
        }
        if (focused) {
            graphics.fill(x, y, right, y + EDITOR_JSON_LINE_HEIGHT, edited ? ARGB.color(130, 78, 42, 46) : ARGB.color(140, 42, 48, 54));
        }
        String lineNumberText = Integer.toString(lineNumber);
        int lineNumberColor = edited ? ARGB.color(255, 255, 105, 105) : ARGB.color(210, 132, 148, 164);
        graphics.text(font, lineNumberText, x + EDITOR_JSON_GUTTER_WIDTH - font.width(lineNumberText) - 5, y + 1, lineNumberColor);

        int contentLeft = x + EDITOR_JSON_GUTTER_WIDTH + 4;
        int contentRight = editorJsonContentRight(right);
        // The content column is skipped entirely when the panel is too narrow to leave any room
        // right of the gutter.
        if (contentRight <= contentLeft) {
            return;
        }
        // Clipping per line keeps horizontally scrolled text out of the gutter and the scrollbar
        // column.
        graphics.enableScissor(contentLeft, y, contentRight, y + EDITOR_JSON_LINE_HEIGHT + 1);
        int textX = contentLeft - horizontalScroll;
        int prefixColor = line.controlId() == null ? ARGB.color(235, 212, 220, 228) : ARGB.color(245, 128, 230, 146);
        graphics.text(font, line.prefix(), textX, y + 1, prefixColor);
        textX += font.width(line.prefix());
        if (!line.value().isEmpty()) {
            // The focused line shows the edit text in place of its stored value, underlined in red
            // while invalid.
            String value = focused ? worldgenEditorEditText : line.value();
            int valueColor = worldgenEditorEditInvalid && focused ? ARGB.color(255, 255, 105, 105) : ARGB.color(255, 212, 232, 255);
            graphics.text(font, value, textX, y + 1, valueColor);
            if (focused) {
                drawUnderline(graphics, textX, y + EDITOR_JSON_LINE_HEIGHT, Math.max(18, font.width(value)), valueColor);
            }
            textX += font.width(value);
        }
        if (!line.suffix().isEmpty()) {
            graphics.text(font, line.suffix(), textX, y + 1, ARGB.color(235, 212, 220, 228));
        }
        graphics.disableScissor();
    }

    private void drawJsonHorizontalScrollbar(GuiGraphicsExtractor graphics, Font font, List<WorldgenEditorState.JsonLine> lines, int x, int y, int right) {
        // Nothing is drawn when every line fits; otherwise the handle position is scroll /
        // maxScroll along the track's free travel.
        int maxScroll = editorJsonMaxHorizontalScroll(font, lines, x, right);
        if (maxScroll <= 0) {
            return;
        }
        int trackX = x + EDITOR_JSON_GUTTER_WIDTH + 4;
        int trackY = y + 3;
        int trackWidth = editorJsonVisibleContentWidth(x, right);
        int handleWidth = editorJsonHorizontalScrollbarHandleWidth(font, lines, x, right);
        int travel = Math.max(1, trackWidth - handleWidth);
        int handleX = trackX + (int) Math.round((double) editorJsonHorizontalScroll / maxScroll * travel);
        graphics.fill(trackX, trackY + 2, trackX + trackWidth, trackY + 3, ARGB.color(160, 80, 80, 80));
        graphics.fill(handleX + 1, trackY + 1, handleX + handleWidth + 1, trackY + 5, ARGB.color(155, 63, 63, 63));
        graphics.fill(handleX, trackY, handleX + handleWidth, trackY + 4, ARGB.color(230, 255, 255, 255));
    }

    private void drawJsonEditorActions(GuiGraphicsExtractor graphics, Font font, WorldgenEditorState.DocumentKind kind, int x, int y, int right, int bottom, int mouseX, int mouseY) {
        WorldgenEditorState.Document document = selectedEditorDocument(kind);
        boolean editable = document != null && document.editable();
        // Finish needs unapplied edits; Revert needs pending or active edits. Both also need an
        // editable document.
        boolean finishEnabled = editable && worldgenEditor.hasUnappliedEdits();
        boolean revertEnabled = editable && (worldgenEditor.hasPendingEdits() || worldgenEditor.hasActiveEdits());
        int finishX = editorFinishButtonX();
        int revertX = editorRevertButtonX();
        int buttonY = y + (bottom - y - EDITOR_BUTTON_HEIGHT) / 2;
        drawEditorButton(graphics, font, "Finish", finishX, buttonY, finishEnabled, editorFinishButtonContains(mouseX, mouseY));
        drawEditorButton(graphics, font, "Revert", revertX, buttonY, revertEnabled, editorRevertButtonContains(mouseX, mouseY));
    }

    private void drawEditorButton(GuiGraphicsExtractor graphics, Font font, String label, int x, int y, boolean enabled, boolean hovered) {
        // Disabled buttons get a muted fill, border and label, but they are still drawn in place.
        int background = enabled
                ? (hovered ? ARGB.color(235, 54, 88, 112) : ARGB.color(225, 38, 70, 92))
                : ARGB.color(150, 36, 40, 44);
        int border = enabled ? ARGB.color(235, 120, 170, 205) : ARGB.color(120, 92, 98, 104);
        int textColor = enabled ? ARGB.color(255, 240, 246, 252) : ARGB.color(170, 150, 156, 162);
        drawBorder(graphics, x, y, EDITOR_BUTTON_WIDTH, EDITOR_BUTTON_HEIGHT, border);
        graphics.fill(x + 1, y + 1, x + EDITOR_BUTTON_WIDTH - 1, y + EDITOR_BUTTON_HEIGHT - 1, background);
        graphics.text(font, label, x + (EDITOR_BUTTON_WIDTH - font.width(label)) / 2, y + 5, textColor);
    }

    private void drawEditorCompareToggle(GuiGraphicsExtractor graphics, int x, int y) {
        // The icon reflects which worldgen the preview currently samples: edited or original.
        Identifier texture = worldgenPreviewEditsEnabled ? WORLD_EDITED_TEXTURE : WORLD_TEXTURE;
        drawControlBox(graphics, x, y, EDITOR_COMPARE_BUTTON_SIZE, EDITOR_COMPARE_BUTTON_SIZE, ARGB.color(220, 22, 26, 30),
                ARGB.color(255, 86, 96, 106));
        int iconX = x + 1;
        int iconY = y + 1;
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, iconX, iconY, 0.0F, 0.0F, EDITOR_COMPARE_ICON_SIZE, EDITOR_COMPARE_ICON_SIZE,
                EDITOR_COMPARE_TEXTURE_SIZE, EDITOR_COMPARE_TEXTURE_SIZE, EDITOR_COMPARE_TEXTURE_SIZE, EDITOR_COMPARE_TEXTURE_SIZE);
    }

    private void drawWorldgenEditorScrollbar(GuiGraphicsExtractor graphics) {
        // No scrollbar is drawn when the content fits in the visible height.
        int maxScroll = worldgenEditorMaxScroll();
        if (maxScroll <= 0) {
            return;
        }
        int trackX = worldgenEditorScrollbarX();
        int trackY = worldgenEditorScrollbarY();
        int trackHeight = worldgenEditorScrollbarHeight();
        int handleY = worldgenEditorScrollbarHandleY();
        int handleHeight = worldgenEditorScrollbarHandleHeight();
        graphics.fill(trackX + 2, trackY, trackX + 2 + 1, trackY + trackHeight, ARGB.color(160, 80, 80, 80));
        graphics.fill(trackX + 1, handleY + 1, trackX + EDITOR_SCROLLBAR_WIDTH + 1, handleY + handleHeight + 1, ARGB.color(155, 63, 63, 63));
        graphics.fill(trackX, handleY, trackX + EDITOR_SCROLLBAR_WIDTH, handleY + handleHeight, ARGB.color(230, 255, 255, 255));
    }

    private void drawWorldgenEditorHoverTooltip(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY) {
        // Hover tooltips name the group and label of the control under the cursor, but only on the
        // non-JSON worldgen list.
        if (previewNoticeVisible || !worldgenEditorOpen) {
            return;
        }
        if (isJsonEditorTab()) {
            return;
        }
        if (worldgenEditorTab != EditorTab.WORLDGEN) {
            return;
        }
        WorldgenEditorState.Control control = worldgenEditorControlAt(mouseX, mouseY);
        if (control != null) {
            graphics.setComponentTooltipForNextFrame(font, List.of(Component.literal(control.group()), Component.literal(control.label())), mouseX, mouseY);
            return;
        }
        EditorControlGroup group = worldgenEditorGroupAt(mouseX, mouseY);
        if (group != null) {
            graphics.setTooltipForNextFrame(font, Component.literal(group.name()), mouseX, mouseY);
        }
    }

    private void drawCompareToggleTooltip(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY) {
        if (!previewNoticeVisible && compareToggleContains(mouseX, mouseY)) {
            graphics.setTooltipForNextFrame(font, Component.literal(worldgenPreviewEditsEnabled ? "Edited" : "Original"), mouseX, mouseY);
        }
    }

    private boolean worldgenEditorMouseClicked(double mouseX, double mouseY, int button) {
        // The compare toggle first commits any focused value; an unparseable value blocks the
        // toggle.
        if (button == LEFT_BUTTON && compareToggleContains(mouseX, mouseY)) {
            if (worldgenEditorFocusedControlId != null && !commitAndClearWorldgenEditorFocus()) {
                return true;
            }
            biomeSearchFocused = false;
            playEditorTabClickSound();
            toggleWorldgenPreviewComparison();
            markInteraction();
            return true;
        }
        if (button == LEFT_BUTTON) {
            // Tab buttons lie outside the panel area, so they are checked before the panel hit
            // test.
            EditorTab clickedTab = editorTabButtonAt(mouseX, mouseY);
            if (clickedTab != null) {
                if (worldgenEditorFocusedControlId != null && !commitAndClearWorldgenEditorFocus()) {
                    return true;
                }
                saveCurrentEditorDocumentViewState();
                // Clicking the tab that is already open closes the panel; clicking any other tab
                // opens the panel on that tab.
                boolean closeSelectedTab = worldgenEditorOpen && worldgenEditorTab == clickedTab;
                worldgenEditorOpen = !closeSelectedTab;
                worldgenEditorTab = clickedTab;
                biomeSearchFocused = false;
                // When switching to the JSON tab with a document open, that document's saved
                // scroll is restored.
                if (!closeSelectedTab && isJsonEditorTab() && editorDocumentOpen(editorDocumentKind())) {
                    restoreOpenEditorDocumentViewState();
                }
                // Scrolls are re-clamped because the shared vertical scroll may exceed the new
                // tab's content height.
                worldgenEditorScroll = clampWorldgenEditorScroll(worldgenEditorScroll);
                editorExplorerScroll = clampEditorExplorerScroll(editorExplorerScroll);
                worldgenEditorScrollDragging = false;
                editorJsonHorizontalScrollDragging = false;
                settingsQualitySliderDragging = false;
                settingsWorkerSliderDragging = false;
                playEditorTabClickSound();
                markInteraction();
                return true;
            }
        }
        // Once inside the open panel, every click is consumed, even on empty space, so it never
        // pans the map underneath.
        if (worldgenEditorOpen && worldgenEditorPanelContains(mouseX, mouseY)) {
            if (button == LEFT_BUTTON && worldgenEditorScrollbarContains(mouseX, mouseY)) {
                if (worldgenEditorFocusedControlId != null && !commitAndClearWorldgenEditorFocus()) {
                    return true;
                }
                beginWorldgenEditorScrollbarDrag(mouseY);
                markInteraction();
                return true;
            }
            if (isJsonEditorTab()) {
                return jsonEditorMouseClicked(mouseX, mouseY, button);
            }
            if (worldgenEditorTab == EditorTab.VIEWS) {
                if (button == LEFT_BUTTON) {
                    if (settingsQualitySliderContains(mouseX, mouseY)) {
                        settingsQualitySliderDragging = true;
                        updateSettingsQualityFromSlider(mouseX);
                        return true;
                    }
                    if (settingsWorkerSliderContains(mouseX, mouseY)) {
                        settingsWorkerSliderDragging = true;
                        updateSettingsWorkerLimitFromSlider(mouseX);
                        return true;
                    }
                    MapMode mode = worldgenEditorViewModeAt(mouseX, mouseY);
                    if (mode != null) {
                        selectMapMode(mode);
                        markInteraction();
                        return true;
                    }
                    // Left clicks that miss the sliders and mode rows are still consumed inside
                    // the settings panel.
                    return true;
                }
                return true;
            }
            if (worldgenEditorTab == EditorTab.BIOMES) {
                return biomeEditorMouseClicked(mouseX, mouseY, button);
            }
            EditorControlGroup group = worldgenEditorGroupAt(mouseX, mouseY);
            if (button == LEFT_BUTTON && group != null) {
                if (worldgenEditorFocusedControlId != null && !commitAndClearWorldgenEditorFocus()) {
                    return true;
                }
                toggleWorldgenEditorGroup(group);
                markInteraction();
                return true;
            }
            WorldgenEditorState.Control control = worldgenEditorControlAt(mouseX, mouseY);
            if (control != null) {
                // Right click resets the control to its default; focus on a different control is
                // committed first, and focus is cleared afterwards.
                if (button == RIGHT_BUTTON) {
                    if (worldgenEditorFocusedControlId != null && !worldgenEditorFocusedControlId.equals(control.id()) && !commitAndClearWorldgenEditorFocus()) {
                        return true;
                    }
                    if (worldgenEditor.resetValue(control.id())) {
                        // A reset only rebuilds the preview when it changed the value and edited
                        // worldgen is being shown.
                        markWorldgenEditorChanged();
                    }
                    clearWorldgenEditorFocus();
                    return true;
                }
                if (worldgenEditorFocusedControlId != null && !worldgenEditorFocusedControlId.equals(control.id()) && !commitAndClearWorldgenEditorFocus()) {
                    return true;
                }
                // Clicking the control already being edited keeps the typed text instead of
                // reloading it.
                if (worldgenEditorFocusedControlId != null && worldgenEditorFocusedControlId.equals(control.id())) {
                    markInteraction();
                    return true;
                }
                focusWorldgenEditorControl(control);
                markInteraction();
                return true;
            }
            // Clicking empty panel space commits the focused value; if it does not parse, focus
            // stays.
            if (worldgenEditorFocusedControlId != null && !commitAndClearWorldgenEditorFocus()) {
                return true;
            }
            return true;
        }
        if (button == LEFT_BUTTON) {
            biomeSearchFocused = false;
        }
        return false;
    }

    private boolean jsonEditorMouseClicked(double mouseX, double mouseY, int button) {
        // Click order in the JSON tab: right-click reset, horizontal scrollbar, breadcrumb,
        // Finish/Revert, explorer rows, then the code line's control.
        WorldgenEditorState.DocumentKind kind = editorDocumentKind();
        WorldgenEditorState.Document document = selectedEditorDocument(kind);
        boolean editable = document != null && document.editable();
        // In the JSON view, right click resets a control. Focus on a different control is
        // committed first, as in the tree view. Other buttons are consumed without effect.
        if (button == RIGHT_BUTTON) {
            WorldgenEditorState.Control control = jsonEditorControlAt(mouseX, mouseY);
            if (control != null) {
                if (worldgenEditorFocusedControlId != null && !worldgenEditorFocusedControlId.equals(control.id()) && !commitAndClearWorldgenEditorFocus()) {
                    return true;
                }
                if (worldgenEditor.resetValue(control.id())) {
                    markInteraction();
                }
                clearWorldgenEditorFocus();
            }
            return true;
        }
        if (button != LEFT_BUTTON) {
            return true;
        }
        // Starts a drag from the horizontal scrollbar, committing any focused value first.
        if (editorJsonHorizontalScrollbarContains(mouseX, mouseY)) {
            if (worldgenEditorFocusedControlId != null && !commitAndClearWorldgenEditorFocus()) {
                return true;
            }
            beginEditorJsonHorizontalScrollbarDrag(mouseX);
            markInteraction();
            return true;
        }
        EditorTreeRow breadcrumb = editorBreadcrumbRowAt(kind, mouseX, mouseY);
        if (breadcrumb != null) {
            if (worldgenEditorFocusedControlId != null && !commitAndClearWorldgenEditorFocus()) {
                return true;
            }
            // A breadcrumb click closes the document and jumps the explorer to that folder,
            // expanding it and scrolling to the top.
            setOpenDocumentId(kind, null);
            setSelectedFolderKey(kind, breadcrumb.key());
            editorExpandedFolders.add(breadcrumb.key());
            editorExplorerScroll = 0;
            playEditorTabClickSound();
            markInteraction();
            return true;
        }
        // Finish and Revert only react for editable documents, matching their disabled drawing.
        if (editable && editorFinishButtonContains(mouseX, mouseY)) {
            playEditorTabClickSound();
            finishWorldgenEditorEdits();
            return true;
        }
        if (editable && editorRevertButtonContains(mouseX, mouseY)) {
            playEditorTabClickSound();
            revertWorldgenEditorEdits();
            return true;
        }
        if (!editorDocumentOpen(kind)) {
            EditorTreeRow treeRow = editorTreeRowAt(kind, mouseX, mouseY);
            if (treeRow != null) {
                if (worldgenEditorFocusedControlId != null && !commitAndClearWorldgenEditorFocus()) {
                    return true;
                }
                if (treeRow.folder()) {
                    // A folder click toggles expansion: remove returns false when the folder was
                    // collapsed, in which case it is added instead.
                    if (!editorExpandedFolders.remove(treeRow.key())) {
                        editorExpandedFolders.add(treeRow.key());
                    }
                    setSelectedFolderKey(kind, treeRow.key());
                } else if (treeRow.documentId() != null) {
                    setSelectedDocumentId(kind, treeRow.documentId());
                    // Opening a document also selects it; setOpenDocumentId saves the old scroll
                    // and restores the new one.
                    setOpenDocumentId(kind, treeRow.documentId());
                }
                playEditorTabClickSound();
                markInteraction();
                return true;
            }
        }
        WorldgenEditorState.Control control = jsonEditorControlAt(mouseX, mouseY);
        if (control != null) {
            if (worldgenEditorFocusedControlId != null && !worldgenEditorFocusedControlId.equals(control.id()) && !commitAndClearWorldgenEditorFocus()) {
                return true;
            }
            // Refocusing the same control keeps its typed text; a different control starts with
            // its stored value.
            if (worldgenEditorFocusedControlId == null || !worldgenEditorFocusedControlId.equals(control.id())) {
                focusWorldgenEditorControl(control);
            }
            playEditorTabClickSound();
            markInteraction();
            return true;
        }
        if (worldgenEditorFocusedControlId != null && !commitAndClearWorldgenEditorFocus()) {
            return true;
        }
        return true;
    }

    // Maps the cursor to a line of the open editable document and returns that line's control, if any.
    private @Nullable WorldgenEditorState.Control jsonEditorControlAt(double mouseX, double mouseY) {
        if (!worldgenEditorOpen || !isJsonEditorTab() || !editorDocumentOpen(editorDocumentKind())) {
            return null;
        }
        int panelRight = worldgenEditorPanelRight();
        int panelX = worldgenEditorPanelX();
        // The code area starts below the tab header and breadcrumb and ends above the action bar
        // and horizontal scrollbar.
        int contentY = viewport.y() + EDITOR_HEADER_HEIGHT + EDITOR_JSON_HEADER_HEIGHT;
        int contentBottom = worldgenEditorPanelBottom() - EDITOR_ACTION_BAR_HEIGHT - EDITOR_JSON_HORIZONTAL_SCROLLBAR_HEIGHT;
        if (mouseX < panelX || mouseX >= panelRight || mouseY < contentY || mouseY >= contentBottom) {
            return null;
        }
        WorldgenEditorState.DocumentKind kind = editorDocumentKind();
        WorldgenEditorState.Document document = selectedEditorDocument(kind);
        // Read-only documents never expose a control, so their lines cannot be focused or reset.
        if (document == null || !document.editable()) {
            return null;
        }
        int lineIndex = (((int) Math.floor(mouseY)) - contentY + worldgenEditorScroll) / EDITOR_JSON_LINE_HEIGHT;
        List<WorldgenEditorState.JsonLine> lines = worldgenEditor.jsonLines(document);
        if (lineIndex < 0 || lineIndex >= lines.size()) {
            return null;
        }
        String controlId = lines.get(lineIndex).controlId();
        // Lines without a control, such as braces and keys, return null.
        return controlId == null ? null : worldgenEditor.control(controlId);
    }

    private void finishWorldgenEditorEdits() {
        // Applies pending edits only after the focused text commits; an unparseable value aborts
        // Finish.
        if (worldgenEditorFocusedControlId != null && !commitAndClearWorldgenEditorFocus()) {
            return;
        }
        boolean changed = worldgenEditor.applyPendingEdits();
        // Finishing while the original is shown switches the preview to edited worldgen, so the
        // applied edits become visible.
        if (!worldgenPreviewEditsEnabled && worldgenEditor.hasActiveEdits()) {
            worldgenPreviewEditsEnabled = true;
            changed = true;
        }
        if (changed) {
            // Any change rebuilds the preview; otherwise only the settle timer restarts.
            markWorldgenEditorChanged();
        } else {
            markInteraction();
        }
    }

    private void revertWorldgenEditorEdits() {
        boolean hadActiveEdits = worldgenEditor.hasActiveEdits();
        // Does nothing when there was nothing to revert.
        if (worldgenEditor.revertAllEdits()) {
            clearWorldgenEditorFocus();
            if (hadActiveEdits) {
                // Turning edits on first makes markWorldgenEditorChanged take its rebuild branch,
                // so removing active edits refreshes the preview.
                worldgenPreviewEditsEnabled = true;
                markWorldgenEditorChanged();
            } else {
                markInteraction();
            }
        }
    }

    private void markWorldgenEditorChanged() {
        // While the original worldgen is shown, edits do not change the fingerprint, so nothing
        // needs to rebuild.
        if (!worldgenPreviewEditsEnabled) {
            markInteraction();
            return;
        }
        // Clearing the fingerprint forces a rebuild on the next frame, and the reload flag keeps
        // the old tiles drawn until the new ones arrive.
        contextFingerprint = null;
        worldgenEditorReloadPending = true;
        lastRequestFingerprint = null;
        currentDrawSpacing = -1;
        if (tileScheduler != null) {
            // In-flight work for the old worldgen is cancelled so workers move on to the rebuilt
            // context.
            tileScheduler.cancelStaleWork();
        }
        markInteraction();
    }

    @Nullable
    private WorldgenEditorState.Control worldgenEditorControlAt(double mouseX, double mouseY) {
        if (!worldgenEditorOpen || worldgenEditorTab != EditorTab.WORLDGEN || !worldgenEditorContains(mouseX, mouseY)) {
            return null;
        }
        int panelX = worldgenEditorPanelX();
        int panelWidth = worldgenEditorPanelWidth();
        int contentX = panelX + 12;
        int contentWidth = panelWidth - 24 - EDITOR_SCROLLBAR_WIDTH - EDITOR_SCROLLBAR_MARGIN;
        if (mouseX < contentX || mouseX >= contentX + contentWidth) {
            return null;
        }
        // Each visible group has a 17px header; expanded leaf groups list their controls in 23px rows.
        int rowY = viewport.y() + EDITOR_HEADER_HEIGHT + 8 - worldgenEditorScroll;
        for (EditorControlGroup group : worldgenEditorGroups()) {
            if (!worldgenEditorGroupVisible(group)) {
                continue;
            }
            rowY += EDITOR_GROUP_HEIGHT;
            if (!group.leaf() || !worldgenEditorExpandedGroups.contains(group.name())) {
                continue;
            }
            for (int i = group.startIndex(); i < group.endIndex(); i++) {
                if (mouseY >= rowY && mouseY < rowY + EDITOR_ROW_HEIGHT) {
                    return worldgenEditor.controls().get(i);
                }
                rowY += EDITOR_ROW_HEIGHT;
            }
        }
        return null;
    }

    @Nullable
    private EditorControlGroup worldgenEditorGroupAt(double mouseX, double mouseY) {
        if (!worldgenEditorOpen || worldgenEditorTab != EditorTab.WORLDGEN || !worldgenEditorContains(mouseX, mouseY)) {
            return null;
        }
        int panelX = worldgenEditorPanelX();
        int panelWidth = worldgenEditorPanelWidth();
        int contentX = panelX + 12;
        int contentWidth = panelWidth - 24 - EDITOR_SCROLLBAR_WIDTH - EDITOR_SCROLLBAR_MARGIN;
        if (mouseX < contentX || mouseX >= contentX + contentWidth) {
            return null;
        }
        int rowY = viewport.y() + EDITOR_HEADER_HEIGHT + 8 - worldgenEditorScroll;
        for (EditorControlGroup group : worldgenEditorGroups()) {
            if (!worldgenEditorGroupVisible(group)) {
                continue;
            }
            if (mouseY >= rowY && mouseY < rowY + EDITOR_GROUP_HEIGHT) {
                return group;
            }
            rowY += EDITOR_GROUP_HEIGHT;
            if (group.leaf() && worldgenEditorExpandedGroups.contains(group.name())) {
                rowY += group.size() * EDITOR_ROW_HEIGHT;
            }
        }
        return null;
    }

    private void toggleWorldgenEditorGroup(EditorControlGroup group) {
        // Collapsing a group that holds the focused control drops focus without committing, so the
        // typed text is discarded.
        if (worldgenEditorExpandedGroups.contains(group.name())) {
            worldgenEditorExpandedGroups.remove(group.name());
            if (groupContainsFocusedControl(group)) {
                clearWorldgenEditorFocus();
            }
        } else {
            worldgenEditorExpandedGroups.add(group.name());
        }
        // Re-clamped because collapsing shortens the content and can leave the scroll past the
        // end.
        worldgenEditorScroll = clampWorldgenEditorScroll(worldgenEditorScroll);
    }

    @Nullable
    private MapMode worldgenEditorViewModeAt(double mouseX, double mouseY) {
        if (!worldgenEditorOpen || worldgenEditorTab != EditorTab.VIEWS || !worldgenEditorContains(mouseX, mouseY)) {
            return null;
        }
        int panelX = worldgenEditorPanelX();
        int panelWidth = worldgenEditorPanelWidth();
        int top = viewport.y() + EDITOR_HEADER_HEIGHT;
        int bottom = worldgenEditorPanelBottom();
        if (mouseX < panelX || mouseX >= panelX + panelWidth || mouseY < top || mouseY >= bottom) {
            return null;
        }
        // Inverse of the Views row layout: (cursor Y - first row Y + scroll) / 12 gives the mode
        // index, and out-of-range indexes return null.
        int index = ((int) Math.floor(mouseY) - settingsViewsRowY(top) + worldgenEditorScroll) / 12;
        List<MapMode> modes = settingsModes();
        return index >= 0 && index < modes.size() ? modes.get(index) : null;
    }

    private boolean biomeEditorMouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button acts in the biome tab, but every button click inside the panel is
        // consumed.
        if (button != LEFT_BUTTON) {
            return true;
        }
        if (biomeSearchBoxContains(mouseX, mouseY)) {
            biomeSearchFocused = true;
            markInteraction();
            return true;
        }
        // Any left click in the panel outside the search box unfocuses it, even one that then hits
        // a row.
        biomeSearchFocused = false;
        if (biomeResetButtonContains(mouseX, mouseY)) {
            selectedBiomeIds.clear();
            refreshBiomeSelectionFilter();
            playEditorTabClickSound();
            markInteraction();
            return true;
        }
        BiomeCatalog.Entry entry = selectableBiomeAt(mouseX, mouseY);
        if (entry != null) {
            // Clicking a selected biome removes it; clicking any other selectable biome adds it.
            if (!selectedBiomeIds.remove(entry.id())) {
                selectedBiomeIds.add(entry.id());
            }
            // Selecting a biome switches to the biome view, since the highlight only applies to
            // biome colors.
            if (!activeMode.samplesBiomeData()) {
                activeMode = MapModeRegistry.biomes();
            }
            // Clears tiles so they are uploaded again with the new highlight filter.
            refreshBiomeSelectionFilter();
            playEditorTabClickSound();
            markInteraction();
            return true;
        }
        if (worldgenEditorFocusedControlId != null && !commitAndClearWorldgenEditorFocus()) {
            return true;
        }
        return true;
    }

    private boolean seedStatusMouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        if (!seedStatusContains(mouseX, mouseY)) {
            return false;
        }
        // Right clicks on the seed bar are consumed without focusing it.
        if (button != LEFT_BUTTON) {
            return true;
        }
        if (worldgenEditorFocusedControlId != null && !commitAndClearWorldgenEditorFocus()) {
            return true;
        }
        biomeSearchFocused = false;
        long clickTime = System.currentTimeMillis();
        // A second click within 300 ms on the focused seed input selects all of it.
        boolean selectAll = seedInputFocused && clickTime - lastSeedInputClickMs <= SEED_DOUBLE_CLICK_MS;
        lastSeedInputClickMs = clickTime;
        setSeedInputFocused(true);
        int barX = progressBarAreaLeft();
        // The field is laid out before the EditBox handles the click, so the cursor lands at the
        // clicked character even before the first draw.
        layoutSeedInput(Minecraft.getInstance().font, barX, progressBarY(), progressBarAreaRight(barX) - barX);
        ((EditBoxAccessor) seedInput).seedviewer$setDisplayPosition(0);
        seedInput.onClick(event, doubleClick);
        if (selectAll) {
            // Select-all moves the cursor to the end and puts the selection anchor at 0.
            seedInput.moveCursorToEnd(false);
            seedInput.setHighlightPos(0);
        }
        markInteraction();
        return true;
    }

    @Nullable
    private BiomeCatalog.Entry selectableBiomeAt(double mouseX, double mouseY) {
        if (!worldgenEditorOpen || worldgenEditorTab != EditorTab.BIOMES || previewContext == null) {
            return null;
        }
        int panelX = worldgenEditorPanelX();
        int contentWidth = biomeContentWidth(worldgenEditorPanelWidth());
        int contentX = panelX + 10;
        int top = viewport.y() + EDITOR_HEADER_HEIGHT;
        int bottom = worldgenEditorPanelBottom() - EDITOR_ACTION_BAR_HEIGHT;
        if (mouseX < contentX || mouseX >= contentX + contentWidth || mouseY < top || mouseY >= bottom) {
            return null;
        }
        BiomeCatalog catalog = previewContext.biomeCatalog();
        // The first row starts below the top padding and the section header, shifted by the shared
        // scroll exactly as drawBiomeSelectionList shifts it.
        int rowY = top + BIOME_LIST_TOP_PADDING - worldgenEditorScroll + BIOME_SECTION_HEADER_HEIGHT;
        for (BiomeCatalog.Entry entry : filteredBiomes(catalog.generated())) {
            if (mouseY >= rowY && mouseY < rowY + BIOME_ROW_HEIGHT) {
                return entry;
            }
            rowY += BIOME_ROW_HEIGHT;
        }
        return null;
    }

    private List<MapMode> settingsModes() {
        // Every registered mode is listed, including ones this generator cannot sample.
        return MapModeRegistry.modes();
    }

    private int settingsViewsRowY(final int y) {
        // Mode rows begin 18 pixels below the tab's content top, below the "Views" heading.
        return y + 18;
    }

    private int settingsQualityHeadingY(final int y) {
        // The quality row sits below all mode rows, the optional message and a 12-pixel gap; with
        // 4 modes and no message that is y + 18 + 48 + 12 = y + 78.
        return settingsViewsRowY(y) + settingsModes().size() * 12 + settingsModeMessageHeight() + 12;
    }

    private int settingsWorkerHeadingY(final int y) {
        return settingsQualityHeadingY(y) + SETTINGS_QUALITY_ROW_HEIGHT;
    }

    private int settingsModeMessageHeight() {
        // While a mode message is showing, 16 pixels are reserved for it, pushing the quality and
        // worker rows down.
        return System.currentTimeMillis() < modeMessageUntil && !modeMessage.isEmpty()
                ? 16
                : 0;
    }

    private boolean settingsQualitySliderContains(final double mouseX, final double mouseY) {
        if (!worldgenEditorOpen || worldgenEditorTab != EditorTab.VIEWS || !worldgenEditorPanelContains(mouseX, mouseY)) {
            return false;
        }
        final int panelX = worldgenEditorPanelX();
        final int panelWidth = worldgenEditorPanelWidth();
        final int trackRight = settingsQualityTrackRight(panelX, panelWidth);
        final int trackWidth = settingsQualityTrackWidth(panelWidth);
        final int trackX = trackRight - trackWidth;
        final int contentTop = viewport.y() + EDITOR_HEADER_HEIGHT - worldgenEditorScroll;
        final int rowY = settingsQualityHeadingY(contentTop);
        // The track hit area is widened by 4 pixels on each side so the end stops are easy to
        // grab.
        return mouseX >= trackX - 4
                && mouseX < trackRight + 4
                && mouseY >= rowY
                && mouseY < rowY + SETTINGS_QUALITY_ROW_HEIGHT;
    }

    private boolean settingsQualityRowContains(final double mouseX, final double mouseY) {
        if (!worldgenEditorOpen || worldgenEditorTab != EditorTab.VIEWS || !worldgenEditorPanelContains(mouseX, mouseY)) {
            return false;
        }
        final int panelX = worldgenEditorPanelX();
        final int contentTop = viewport.y() + EDITOR_HEADER_HEIGHT - worldgenEditorScroll;
        final int rowY = settingsQualityHeadingY(contentTop);
        return mouseX >= panelX + 1
                && mouseX < panelX + worldgenEditorPanelWidth() - 1
                && mouseY >= rowY
                && mouseY < rowY + SETTINGS_QUALITY_ROW_HEIGHT;
    }

    private void updateSettingsQualityFromSlider(final double mouseX) {
        final int panelX = worldgenEditorPanelX();
        final int panelWidth = worldgenEditorPanelWidth();
        final int trackWidth = settingsQualityTrackWidth(panelWidth);
        final int trackX = settingsQualityTrackRight(panelX, panelWidth) - trackWidth;
        // Position along the track is clamped to [0, 1] and rounded to the nearest quality; with
        // four qualities, 40% along gives round(0.4 * 3) = 1.
        final double normalized = (mouseX - trackX) / Math.max(1, trackWidth);
        final int index = (int) Math.round(Math.max(0.0, Math.min(1.0, normalized)) * (PreviewQuality.values().length - 1));
        setPreviewQuality(PreviewQuality.values()[index]);
    }

    private boolean settingsWorkerSliderContains(final double mouseX, final double mouseY) {
        if (!worldgenEditorOpen || worldgenEditorTab != EditorTab.VIEWS || !worldgenEditorPanelContains(mouseX, mouseY)) {
            return false;
        }
        final int panelX = worldgenEditorPanelX();
        final int panelWidth = worldgenEditorPanelWidth();
        final int trackRight = settingsWorkerTrackRight(panelX, panelWidth);
        final int trackWidth = settingsWorkerTrackWidth(panelWidth);
        final int trackX = trackRight - trackWidth;
        final int contentTop = viewport.y() + EDITOR_HEADER_HEIGHT - worldgenEditorScroll;
        final int rowY = settingsWorkerHeadingY(contentTop);
        return mouseX >= trackX - 4
                && mouseX < trackRight + 4
                && mouseY >= rowY
                && mouseY < rowY + SETTINGS_WORKER_ROW_HEIGHT;
    }

    private boolean settingsWorkerRowContains(final double mouseX, final double mouseY) {
        if (!worldgenEditorOpen || worldgenEditorTab != EditorTab.VIEWS || !worldgenEditorPanelContains(mouseX, mouseY)) {
            return false;
        }
        final int panelX = worldgenEditorPanelX();
        final int contentTop = viewport.y() + EDITOR_HEADER_HEIGHT - worldgenEditorScroll;
        final int rowY = settingsWorkerHeadingY(contentTop);
        return mouseX >= panelX + 1
                && mouseX < panelX + worldgenEditorPanelWidth() - 1
                && mouseY >= rowY
                && mouseY < rowY + SETTINGS_WORKER_ROW_HEIGHT;
    }

    private void updateSettingsWorkerLimitFromSlider(final double mouseX) {
        final int panelX = worldgenEditorPanelX();
        final int panelWidth = worldgenEditorPanelWidth();
        final int trackWidth = settingsWorkerTrackWidth(panelWidth);
        final int trackX = settingsWorkerTrackRight(panelX, panelWidth) - trackWidth;
        final double normalized = (mouseX - trackX) / Math.max(1, trackWidth);
        // Maps the track onto 1..max workers; with a maximum of 8, the midpoint gives 1 +
        // round(0.5 * 7) = 1 + 4 = 5.
        final int maxWorkers = TileScheduler.maxConfigurableWorkers();
        final int workers = 1 + (int) Math.round(Math.max(0.0, Math.min(1.0, normalized))
                * (maxWorkers - 1));
        setPreviewWorkerLimit(workers);
    }

    private int settingsQualityTrackRight(final int panelX, final int panelWidth) {
        // Tracks end 8 pixels left of the scrollbar column, so they never overlap the scrollbar.
        return panelX + panelWidth - EDITOR_SCROLLBAR_WIDTH - EDITOR_SCROLLBAR_MARGIN - 8;
    }

    private int settingsQualityTrackWidth(final int panelWidth) {
        // One third of the panel width, clamped to 48..80; a 240-pixel panel gets 80 and a
        // 150-pixel panel gets 50.
        return Math.min(SETTINGS_QUALITY_SLIDER_WIDTH, Math.max(48, panelWidth / 3));
    }

    private int settingsWorkerTrackRight(final int panelX, final int panelWidth) {
        return panelX + panelWidth - EDITOR_SCROLLBAR_WIDTH - EDITOR_SCROLLBAR_MARGIN - 8;
    }

    private int settingsWorkerTrackWidth(final int panelWidth) {
        return Math.min(SETTINGS_WORKER_SLIDER_WIDTH, Math.max(48, panelWidth / 3));
    }

    private int settingsQualitySliderStopX(final int trackX, final int trackWidth, final int index) {
        // Divides by at least 1, so a single-value enum still places its knob at the track start.
        final int stops = Math.max(1, PreviewQuality.values().length - 1);
        return trackX + Math.round(trackWidth * (index / (float) stops));
    }

    private int settingsWorkerSliderStopX(final int trackX, final int trackWidth, final int workers) {
        final int maxWorkers = TileScheduler.maxConfigurableWorkers();
        // The worker count is clamped first, so a limit outside the configurable range still
        // places the knob within the track.
        final int clamped = TileScheduler.clampWorkerLimit(workers);
        final int stops = Math.max(1, maxWorkers - 1);
        return trackX + Math.round(trackWidth * ((clamped - 1) / (float) stops));
    }

    private int biomeContentWidth(int panelWidth) {
        // Row width leaves 20 pixels of margin plus the scrollbar column, but never drops below 42
        // pixels.
        return Math.max(42, panelWidth - 20 - EDITOR_SCROLLBAR_WIDTH - EDITOR_SCROLLBAR_MARGIN);
    }

    private List<BiomeCatalog.Entry> filteredBiomes(List<BiomeCatalog.Entry> entries) {
        String query = normalizedBiomeSearchQuery();
        // An empty or whitespace-only query returns the input list itself, unfiltered.
        if (query.isEmpty()) {
            return entries;
        }
        List<BiomeCatalog.Entry> filtered = new ArrayList<>();
        for (BiomeCatalog.Entry entry : entries) {
            if (biomeMatchesSearch(entry, query)) {
                filtered.add(entry);
            }
        }
        return filtered;
    }

    private boolean biomeMatchesSearch(BiomeCatalog.Entry entry, String query) {
        // Matches case-insensitively anywhere in either the display name or the id.
        return entry.displayName().toLowerCase(Locale.ROOT).contains(query)
                || entry.id().toLowerCase(Locale.ROOT).contains(query);
    }

    private String normalizedBiomeSearchQuery() {
        return biomeSearchQuery.trim().toLowerCase(Locale.ROOT);
    }

    private boolean biomeResetButtonContains(double mouseX, double mouseY) {
        // Returns false whenever nothing is selected, so clicks fall through to the row and
        // search-box checks.
        if (!worldgenEditorOpen || worldgenEditorTab != EditorTab.BIOMES || selectedBiomeIds.isEmpty()) {
            return false;
        }
        int x = worldgenEditorPanelX() + 8;
        int y = biomeActionButtonY();
        return mouseX >= x && mouseX < x + EDITOR_BUTTON_WIDTH && mouseY >= y && mouseY < y + EDITOR_BUTTON_HEIGHT;
    }

    private boolean biomeSearchBoxContains(double mouseX, double mouseY) {
        if (!worldgenEditorOpen || worldgenEditorTab != EditorTab.BIOMES) {
            return false;
        }
        int x = biomeSearchBoxX();
        int y = biomeActionButtonY();
        int width = biomeSearchBoxWidth();
        return mouseX >= x && mouseX < x + width
                && mouseY >= y && mouseY < y + 18;
    }

    private int biomeSearchBoxX() {
        // The search box starts right of the Reset button, separated by the button gap, and
        // stretches to 8 pixels before the panel's right edge.
        return worldgenEditorPanelX() + 8 + EDITOR_BUTTON_WIDTH + EDITOR_BUTTON_GAP;
    }

    private int biomeSearchBoxWidth() {
        return Math.max(42, worldgenEditorPanelRight() - biomeSearchBoxX() - 8);
    }

    private int biomeActionButtonY() {
        // Action controls sit 6 pixels below the top of the action bar.
        return worldgenEditorPanelBottom() - EDITOR_ACTION_BAR_HEIGHT + 6;
    }

    @Nullable
    private EditorTab editorTabButtonAt(double mouseX, double mouseY) {
        if (viewport == MapViewport.EMPTY) {
            return null;
        }
        int tabWidth = editorTabButtonWidth();
        for (EditorTab tab : EditorTab.values()) {
            if (editorTabButtonContains(tab, mouseX, mouseY, tabWidth)) {
                return tab;
            }
        }
        return null;
    }

    private boolean editorTabButtonContains(EditorTab tab, double mouseX, double mouseY, int tabWidth) {
        int x = editorTabButtonX(tab, tabWidth);
        int y = editorTabButtonY();
        return mouseX >= x && mouseX < x + tabWidth && mouseY >= y && mouseY < y + EDITOR_TAB_BUTTON_HEIGHT;
    }

    private int editorTabButtonWidth() {
        // Both bounds are EDITOR_TAB_BUTTON_WIDTH, so every tab is 56 pixels wide whatever the
        // panel width.
        int tabCount = EditorTab.values().length;
        int totalGap = EDITOR_TAB_BUTTON_GAP * (tabCount - 1);
        int availableWidth = Math.max(1, worldgenEditorPanelWidth() - totalGap);
        return Math.max(EDITOR_TAB_BUTTON_WIDTH, Math.min(EDITOR_TAB_BUTTON_WIDTH, availableWidth / tabCount));
    }

    private int editorTabStripRight() {
        int tabCount = EditorTab.values().length;
        int tabWidth = editorTabButtonWidth();
        // Right edge of the last tab; with three 56-pixel tabs, no gap and the 1-pixel offset,
        // that is viewport.x + 169. The seed bar starts here.
        return editorTabButtonX(EditorTab.values()[0], tabWidth) + tabCount * tabWidth + (tabCount - 1) * EDITOR_TAB_BUTTON_GAP;
    }

    private int editorTabButtonX(EditorTab tab, int tabWidth) {
        return viewport.x() + EDITOR_TAB_BUTTON_X_OFFSET + tab.ordinal() * (tabWidth + EDITOR_TAB_BUTTON_GAP);
    }

    private int editorTabButtonY() {
        return viewport.y() + EDITOR_TAB_BUTTON_Y_OFFSET;
    }

    /**
     * The Worldgen tab shows the JSON document explorer and code view.
     */
    private boolean isJsonEditorTab() {
        return worldgenEditorTab == EditorTab.WORLDGEN;
    }

    private WorldgenEditorState.DocumentKind editorDocumentKind() {
        return WorldgenEditorState.DocumentKind.WORLDGEN;
    }

    @Nullable
    private WorldgenEditorState.Document selectedEditorDocument(WorldgenEditorState.DocumentKind kind) {
        List<WorldgenEditorState.Document> documents = worldgenEditor.documents(kind);
        if (documents.isEmpty()) {
            setSelectedDocumentId(kind, null);
            return null;
        }
        String selectedId = selectedDocumentId(kind);
        WorldgenEditorState.Document selected = selectedId == null ? null : worldgenEditor.document(selectedId);
        if (selected == null || selected.kind() != kind) {
            selected = documents.getFirst();
            setSelectedDocumentId(kind, selected.id());
        }
        return selected;
    }

    private String selectedDocumentId(WorldgenEditorState.DocumentKind kind) {
        return selectedWorldgenDocumentId;
    }

    private void setSelectedDocumentId(WorldgenEditorState.DocumentKind kind, @Nullable String id) {
        selectedWorldgenDocumentId = id;
    }

    private boolean editorDocumentOpen(WorldgenEditorState.DocumentKind kind) {
        return openDocumentId(kind) != null;
    }

    private void saveCurrentEditorDocumentViewState() {
        // Only the JSON tab has per-document scroll, so other tabs never overwrite a document's
        // saved position.
        if (!isJsonEditorTab()) {
            return;
        }
        saveEditorDocumentViewState(openDocumentId(editorDocumentKind()));
    }

    private void saveEditorDocumentViewState(@Nullable String documentId) {
        if (documentId != null) {
            editorJsonDocumentViewStates.put(documentId, new EditorDocumentViewState(worldgenEditorScroll, editorJsonHorizontalScroll));
        }
    }

    private void restoreEditorDocumentViewState(@Nullable String documentId) {
        // An unknown or null document starts at the top-left; stored values are clamped because
        // the document may have changed since it was saved.
        EditorDocumentViewState state = documentId == null ? null : editorJsonDocumentViewStates.get(documentId);
        worldgenEditorScroll = state == null ? 0 : state.verticalScroll();
        editorJsonHorizontalScroll = state == null ? 0 : state.horizontalScroll();
        worldgenEditorScroll = clampWorldgenEditorScroll(worldgenEditorScroll);
        editorJsonHorizontalScroll = clampEditorJsonHorizontalScroll(editorJsonHorizontalScroll);
    }

    @Nullable
    private String selectedFolderKey(WorldgenEditorState.DocumentKind kind) {
        return selectedWorldgenFolderKey;
    }

    private void setSelectedFolderKey(WorldgenEditorState.DocumentKind kind, @Nullable String key) {
        selectedWorldgenFolderKey = key;
    }

    private List<EditorTreeRow> editorTreeRows(WorldgenEditorState.DocumentKind kind) {
        List<WorldgenEditorState.Document> documents = worldgenEditor.documents(kind);
        // Returns the memo while the documents list is the same instance and the expanded folders
        // are equal.
        if (documents == cachedTreeRowDocuments && editorExpandedFolders.equals(cachedTreeRowExpandedFolders)) {
            return cachedTreeRows;
        }
        // Builds a trie from each document's treePath: every segment but the last is a folder
        // keyed by its path prefix, and the last is the document keyed by its id.
        EditorTreeNode root = new EditorTreeNode("", "", true, null);
        for (WorldgenEditorState.Document document : documents) {
            EditorTreeNode cursor = root;
            List<String> path = document.treePath();
            for (int i = 0; i < path.size(); i++) {
                String segment = path.get(i);
                boolean folder = i < path.size() - 1;
                String key = folder ? editorFolderKey(kind, path.subList(0, i + 1)) : document.id();
                cursor = cursor.child(key, segment, folder, folder ? null : document.id());
            }
        }
        // Folders sort before documents and each level alphabetically, before flattening into
        // rows.
        root.sort();
        List<EditorTreeRow> rows = new ArrayList<>();
        // Starting at depth -1 makes the root's children depth 0; only children of expanded
        // folders are added.
        appendEditorTreeRows(root, kind, rows, -1);
        cachedTreeRowDocuments = documents;
        // The expanded set is snapshotted, since the live set changes as folders are toggled.
        cachedTreeRowExpandedFolders = Set.copyOf(editorExpandedFolders);
        cachedTreeRows = List.copyOf(rows);
        return cachedTreeRows;
    }

    private void appendEditorTreeRows(EditorTreeNode node, WorldgenEditorState.DocumentKind kind, List<EditorTreeRow> rows, int depth) {
        for (EditorTreeNode child : node.children()) {
            int rowDepth = depth + 1;
            rows.add(new EditorTreeRow(child.key(), child.label(), rowDepth, child.folder(), child.documentId()));
            if (child.folder() && editorExpandedFolders.contains(child.key())) {
                appendEditorTreeRows(child, kind, rows, rowDepth);
            }
        }
    }

    private static String editorFolderKey(WorldgenEditorState.DocumentKind kind, List<String> path) {
        // Folder keys combine the kind and the joined path prefix, for example "WORLDGEN:a/b" for
        // segments a and b.
        return kind.name() + ":" + String.join("/", path);
    }

    @Nullable
    private EditorTreeRow editorTreeRowAt(WorldgenEditorState.DocumentKind kind, double mouseX, double mouseY) {
        if (editorDocumentOpen(kind)) {
            return null;
        }
        int x = worldgenEditorPanelX();
        int width = worldgenEditorPanelWidth();
        int top = viewport.y() + EDITOR_HEADER_HEIGHT;
        int bottom = worldgenEditorPanelBottom();
        if (mouseX < x || mouseX >= x + width || mouseY < top || mouseY >= bottom) {
            return null;
        }
        List<EditorTreeRow> rows = editorTreeRows(kind);
        // Inverse of drawJsonExplorer's row layout, which starts 4 pixels below the header and is
        // shifted by the explorer scroll.
        int index = ((int) Math.floor(mouseY) - top - 4 + editorExplorerScroll) / EDITOR_EXPLORER_ROW_HEIGHT;
        return index >= 0 && index < rows.size() ? rows.get(index) : null;
    }

    @Nullable
    private EditorTreeRow editorBreadcrumbRowAt(WorldgenEditorState.DocumentKind kind, double mouseX, double mouseY) {
        if (!editorDocumentOpen(kind)) {
            return null;
        }
        WorldgenEditorState.Document document = selectedEditorDocument(kind);
        if (document == null) {
            return null;
        }
        int x = worldgenEditorPanelX() + 8;
        int y = viewport.y() + EDITOR_HEADER_HEIGHT;
        Font font = Minecraft.getInstance().font;
        if (mouseY < y || mouseY >= y + EDITOR_JSON_HEADER_HEIGHT) {
            return null;
        }
        // Only the folder segments of the path are clickable; the last segment is the document itself.
        List<String> path = document.treePath();
        int cursorX = x;
        for (int i = 0; i < path.size() - 1; i++) {
            String label = path.get(i);
            int labelWidth = font.width(label);
            if (mouseX >= cursorX && mouseX < cursorX + labelWidth) {
                String key = editorFolderKey(kind, path.subList(0, i + 1));
                // Returns a synthetic folder row whose key matches the explorer's key for that
                // folder.
                return new EditorTreeRow(key, label, i, true, null);
            }
            cursorX += labelWidth;
            if (i < path.size() - 2) {
                cursorX += font.width(" > ");
            }
        }
        return null;
    }

    private boolean worldgenEditorContains(double mouseX, double mouseY) {
        if (viewport == MapViewport.EMPTY) {
            return false;
        }
        // The seed bar, compare toggle and tab buttons count as editor area even while the panel
        // is closed, which suppresses the hover box and keeps wheel zoom away from them.
        if (seedStatusContains(mouseX, mouseY)) {
            return true;
        }
        if (compareToggleContains(mouseX, mouseY)) {
            return true;
        }
        if (editorTabButtonAt(mouseX, mouseY) != null) {
            return true;
        }
        return worldgenEditorOpen
                && worldgenEditorPanelContains(mouseX, mouseY);
    }

    private boolean worldgenEditorPanelContains(double mouseX, double mouseY) {
        // The panel spans from the viewport top, including the tab strip, down to the panel
        // bottom.
        int x = worldgenEditorPanelX();
        int width = worldgenEditorPanelWidth();
        return mouseX >= x && mouseX < x + width && mouseY >= viewport.y() && mouseY < worldgenEditorPanelBottom();
    }

    private boolean compareToggleContains(double mouseX, double mouseY) {
        int x = compareToggleX();
        int y = compareToggleY();
        return mouseX >= x && mouseX < x + EDITOR_COMPARE_BUTTON_SIZE
                && mouseY >= y && mouseY < y + EDITOR_COMPARE_BUTTON_SIZE;
    }

    private boolean seedStatusContains(double mouseX, double mouseY) {
        int x = progressBarAreaLeft();
        int y = progressBarY();
        int right = progressBarAreaRight(x);
        return mouseX >= x && mouseX < right && mouseY >= y && mouseY < y + 18;
    }

    private boolean editorFinishButtonContains(double mouseX, double mouseY) {
        if (!worldgenEditorOpen || !isJsonEditorTab() || !editorDocumentOpen(editorDocumentKind())) {
            return false;
        }
        int x = editorFinishButtonX();
        int y = editorActionButtonY();
        return mouseX >= x && mouseX < x + EDITOR_BUTTON_WIDTH
                && mouseY >= y && mouseY < y + EDITOR_BUTTON_HEIGHT;
    }

    private boolean editorRevertButtonContains(double mouseX, double mouseY) {
        if (!worldgenEditorOpen || !isJsonEditorTab() || !editorDocumentOpen(editorDocumentKind())) {
            return false;
        }
        int x = editorRevertButtonX();
        int y = editorActionButtonY();
        return mouseX >= x && mouseX < x + EDITOR_BUTTON_WIDTH
                && mouseY >= y && mouseY < y + EDITOR_BUTTON_HEIGHT;
    }

    private int editorFinishButtonX() {
        return worldgenEditorPanelX() + 8;
    }

    private int editorRevertButtonX() {
        return editorFinishButtonX() + EDITOR_BUTTON_WIDTH + EDITOR_BUTTON_GAP;
    }

    private int editorActionButtonY() {
        int actionTop = worldgenEditorPanelBottom() - EDITOR_ACTION_BAR_HEIGHT;
        return actionTop + 6;
    }

    private int compareToggleX() {
        // The toggle sits left of the center button with a 6-pixel gap, on the same row.
        return centerButtonX() - CONTROL_GAP - EDITOR_COMPARE_BUTTON_SIZE;
    }

    private int compareToggleY() {
        return centerButtonY();
    }

    private void playEditorTabClickSound() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    private void toggleWorldgenPreviewComparison() {
        // A compare flip forces a rebuild; the pending flag keeps tile caches, so flipping back
        // finds the previous tiles in retainedTileCaches.
        worldgenPreviewEditsEnabled = !worldgenPreviewEditsEnabled;
        worldgenPreviewModeSwitchPending = true;
        contextFingerprint = null;
        lastRequestFingerprint = null;
        currentDrawSpacing = -1;
        if (tileScheduler != null) {
            tileScheduler.cancelStaleWork();
        }
    }

    private boolean worldgenEditorScrollbarContains(double mouseX, double mouseY) {
        if (worldgenEditorMaxScroll() <= 0) {
            return false;
        }
        int x = worldgenEditorScrollbarX();
        int y = worldgenEditorScrollbarY();
        // Hit area is widened 2 pixels left and 3 right of the 5-pixel track.
        return mouseX >= x - 2 && mouseX < x + EDITOR_SCROLLBAR_WIDTH + 3
                && mouseY >= y && mouseY < y + worldgenEditorScrollbarHeight();
    }

    private boolean worldgenEditorScrollbarHandleContains(double mouseY) {
        int y = worldgenEditorScrollbarHandleY();
        return mouseY >= y && mouseY < y + worldgenEditorScrollbarHandleHeight();
    }

    private void beginWorldgenEditorScrollbarDrag(double mouseY) {
        // Grabbing the handle keeps the grab offset. Clicking the track centers the handle on the
        // cursor and jumps there at once.
        if (worldgenEditorScrollbarHandleContains(mouseY)) {
            worldgenEditorScrollDragOffset = (int) Math.round(mouseY) - worldgenEditorScrollbarHandleY();
        } else {
            worldgenEditorScrollDragOffset = worldgenEditorScrollbarHandleHeight() / 2;
            updateWorldgenEditorScrollFromScrollbar(mouseY);
        }
        worldgenEditorScrollDragging = true;
    }

    private void updateWorldgenEditorScrollFromScrollbar(double mouseY) {
        int trackY = worldgenEditorScrollbarY();
        int trackHeight = worldgenEditorScrollbarHeight();
        int handleHeight = worldgenEditorScrollbarHandleHeight();
        int travel = Math.max(1, trackHeight - handleHeight);
        int maxScroll = worldgenEditorMaxScroll();
        // Handle top = cursor minus grab offset, mapped linearly onto the scroll range: with a
        // 100-pixel track, a 20-pixel handle and a maximum of 400, a handle 40 pixels down gives
        // 40 / 80 * 400 = 200.
        int handleY = (int) Math.round(mouseY) - worldgenEditorScrollDragOffset;
        double normalized = (double) (handleY - trackY) / travel;
        worldgenEditorScroll = clampWorldgenEditorScroll((int) Math.round(normalized * maxScroll));
        saveCurrentEditorDocumentViewState();
    }

    private boolean editorJsonHorizontalScrollbarContains(double mouseX, double mouseY) {
        if (!worldgenEditorOpen || !isJsonEditorTab() || !editorDocumentOpen(editorDocumentKind())) {
            return false;
        }
        Font font = Minecraft.getInstance().font;
        // No horizontal scrollbar hit area exists when every line fits.
        if (editorJsonMaxHorizontalScroll(font) <= 0) {
            return false;
        }
        int x = editorJsonHorizontalScrollbarX();
        int y = editorJsonHorizontalScrollbarY();
        return mouseX >= x && mouseX < x + editorJsonHorizontalScrollbarWidth()
                && mouseY >= y && mouseY < y + EDITOR_JSON_HORIZONTAL_SCROLLBAR_HEIGHT;
    }

    private boolean editorJsonHorizontalScrollbarHandleContains(double mouseX) {
        Font font = Minecraft.getInstance().font;
        int x = editorJsonHorizontalScrollbarHandleX(font);
        return mouseX >= x && mouseX < x + editorJsonHorizontalScrollbarHandleWidth(font);
    }

    /**
     * Same grab rules as the vertical scrollbar, applied along X.
     */
    private void beginEditorJsonHorizontalScrollbarDrag(double mouseX) {
        if (editorJsonHorizontalScrollbarHandleContains(mouseX)) {
            editorJsonHorizontalScrollDragOffset = (int) Math.round(mouseX)
                    - editorJsonHorizontalScrollbarHandleX(Minecraft.getInstance().font);
        } else {
            editorJsonHorizontalScrollDragOffset = editorJsonHorizontalScrollbarHandleWidth(Minecraft.getInstance().font) / 2;
            updateEditorJsonHorizontalScrollFromScrollbar(mouseX);
        }
        editorJsonHorizontalScrollDragging = true;
    }

    private void updateEditorJsonHorizontalScrollFromScrollbar(double mouseX) {
        Font font = Minecraft.getInstance().font;
        int trackX = editorJsonHorizontalScrollbarX();
        int trackWidth = editorJsonHorizontalScrollbarWidth();
        int handleWidth = editorJsonHorizontalScrollbarHandleWidth(font);
        int travel = Math.max(1, trackWidth - handleWidth);
        int maxScroll = editorJsonMaxHorizontalScroll(font);
        int handleX = (int) Math.round(mouseX) - editorJsonHorizontalScrollDragOffset;
        double normalized = (double) (handleX - trackX) / travel;
        // Saved immediately so the document reopens at this horizontal position.
        editorJsonHorizontalScroll = clampEditorJsonHorizontalScroll((int) Math.round(normalized * maxScroll));
        saveCurrentEditorDocumentViewState();
    }

    private int editorJsonHorizontalScrollbarX() {
        return worldgenEditorPanelX() + EDITOR_JSON_GUTTER_WIDTH + 4;
    }

    private int editorJsonHorizontalScrollbarY() {
        return worldgenEditorPanelBottom() - EDITOR_ACTION_BAR_HEIGHT - EDITOR_JSON_HORIZONTAL_SCROLLBAR_HEIGHT;
    }

    private int editorJsonHorizontalScrollbarWidth() {
        return editorJsonVisibleContentWidth(worldgenEditorPanelX(), worldgenEditorPanelRight());
    }

    private int editorJsonHorizontalScrollbarHandleWidth(Font font) {
        WorldgenEditorState.Document document = selectedEditorDocument(editorDocumentKind());
        List<WorldgenEditorState.JsonLine> lines = document == null ? List.of() : worldgenEditor.jsonLines(document);
        return editorJsonHorizontalScrollbarHandleWidth(font, lines, worldgenEditorPanelX(), worldgenEditorPanelRight());
    }

    private int editorJsonHorizontalScrollbarHandleWidth(Font font, List<WorldgenEditorState.JsonLine> lines, int x, int right) {
        // Handle width = track width squared / content width, at least 18 pixels unless the track
        // itself is narrower; a 150-pixel track over 600 pixels of content gives 37.
        int trackWidth = editorJsonVisibleContentWidth(x, right);
        int contentWidth = Math.max(trackWidth, editorJsonContentWidth(font, lines));
        int minHandle = Math.min(EDITOR_SCROLLBAR_MIN_HANDLE, trackWidth);
        return Math.max(
                minHandle,
                Math.min(trackWidth, trackWidth * trackWidth / contentWidth)
        );
    }

    private int editorJsonHorizontalScrollbarHandleX(Font font) {
        int maxScroll = editorJsonMaxHorizontalScroll(font);
        int trackX = editorJsonHorizontalScrollbarX();
        if (maxScroll <= 0) {
            return trackX;
        }
        int trackWidth = editorJsonHorizontalScrollbarWidth();
        int handleWidth = editorJsonHorizontalScrollbarHandleWidth(font);
        int travel = Math.max(1, trackWidth - handleWidth);
        return trackX + (int) Math.round((double) editorJsonHorizontalScroll / maxScroll * travel);
    }

    private int worldgenEditorScrollbarX() {
        return worldgenEditorPanelRight() - EDITOR_SCROLLBAR_MARGIN - EDITOR_SCROLLBAR_WIDTH;
    }

    private int worldgenEditorScrollbarY() {
        return viewport.y() + EDITOR_HEADER_HEIGHT + EDITOR_SCROLLBAR_MARGIN;
    }

    private int worldgenEditorScrollbarHeight() {
        // The track leaves 5 pixels above and below inside the visible area, and is never less
        // than 1 pixel.
        return Math.max(1, worldgenEditorVisibleHeight() - 10);
    }

    private int worldgenEditorScrollbarHandleHeight() {
        int visibleHeight = worldgenEditorVisibleHeight();
        int contentHeight = Math.max(visibleHeight, worldgenEditorContentHeight());
        int trackHeight = worldgenEditorScrollbarHeight();
        // Handle height is proportional to visible / content height, within [18, track height].
        return Math.max(EDITOR_SCROLLBAR_MIN_HANDLE, Math.min(trackHeight, trackHeight * visibleHeight / contentHeight));
    }

    private int worldgenEditorScrollbarHandleY() {
        int maxScroll = worldgenEditorMaxScroll();
        int trackY = worldgenEditorScrollbarY();
        if (maxScroll <= 0) {
            return trackY;
        }
        int trackHeight = worldgenEditorScrollbarHeight();
        int handleHeight = worldgenEditorScrollbarHandleHeight();
        int travel = Math.max(1, trackHeight - handleHeight);
        // Handle top moves linearly with scroll over the track minus the handle, with at least 1
        // pixel of travel.
        return trackY + (int) Math.round((double) worldgenEditorScroll / maxScroll * travel);
    }

    private int worldgenEditorPanelX() {
        return viewport.x() + EDITOR_PANE_LEFT_INSET;
    }

    private int worldgenEditorPanelRight() {
        return worldgenEditorPanelX() + worldgenEditorPanelWidth();
    }

    private int worldgenEditorPanelBottom() {
        return viewport.bottom() - EDITOR_PANE_BOTTOM_INSET;
    }

    private int worldgenEditorPanelHeight() {
        return Math.max(1, worldgenEditorPanelBottom() - viewport.y());
    }

    private int worldgenEditorPanelWidth() {
        // Available width is the viewport minus 64, but never less than the tab strip. JSON and
        // biome tabs may use up to 300 pixels and other tabs up to 240; a 400-pixel viewport gives
        // 300 and 240, and a 250-pixel one gives 186 for both.
        int minimumTabWidth = EditorTab.values().length * EDITOR_TAB_BUTTON_WIDTH
                + (EditorTab.values().length - 1) * EDITOR_TAB_BUTTON_GAP;
        int availableWidth = Math.max(minimumTabWidth, viewport.width() - 64);
        if (isJsonEditorTab() || worldgenEditorTab == EditorTab.BIOMES) {
            int minimumWidth = Math.min(EDITOR_PANEL_MIN_WIDTH, availableWidth);
            return Math.max(minimumWidth, Math.min(300, availableWidth));
        }
        int minimumWidth = Math.min(EDITOR_PANEL_MIN_WIDTH, availableWidth);
        return Math.max(minimumWidth, Math.min(EDITOR_PANEL_WIDTH, availableWidth));
    }

    @Nullable
    private String openDocumentId(WorldgenEditorState.DocumentKind kind) {
        return openWorldgenDocumentId;
    }

    private void setOpenDocumentId(WorldgenEditorState.DocumentKind kind, @Nullable String id) {
        // Saves the old document's scroll before switching and restores the new one after, but
        // only while the JSON tab shows this kind.
        String previousId = openDocumentId(kind);
        boolean changed = !Objects.equals(previousId, id);
        if (changed && isJsonEditorTab() && editorDocumentKind() == kind) {
            saveEditorDocumentViewState(previousId);
        }
        openWorldgenDocumentId = id;
        if (id != null) {
            setSelectedDocumentId(kind, id);
        }
        if (changed) {
            if (isJsonEditorTab() && editorDocumentKind() == kind) {
                restoreEditorDocumentViewState(id);
            }
            // Any document change ends a horizontal scrollbar drag, since its geometry belongs to
            // the old document.
            editorJsonHorizontalScrollDragging = false;
        }
    }

    private void restoreOpenEditorDocumentViewState() {
        if (isJsonEditorTab()) {
            restoreEditorDocumentViewState(openDocumentId(editorDocumentKind()));
        }
    }

    private void syncSeedInputText() {
        if (!seedInputFocused && !seedInputDirty()) {
            seedInput.setValue(currentSeedText());
        }
    }

    private String currentSeedText() {
        // An empty seed string shows the numeric seed from the world options instead.
        String seed = uiState.getSeed();
        return seed.isEmpty() ? Long.toString(uiState.getSettings().options().seed()) : seed;
    }

    private boolean seedInputDirty() {
        return !seedInput.getValue().equals(currentSeedText());
    }

    private boolean handleSeedInputKeyPressed(KeyEvent event) {
        int keyCode = event.key();
        // Enter applies the text and Escape abandons focus without applying; every other key goes
        // to the EditBox, and all keys are consumed.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            applySeedInput();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            setSeedInputFocused(false);
            return true;
        }
        if (seedInput.keyPressed(event)) {
            markInteraction();
        }
        return true;
    }

    private void setSeedInputFocused(boolean focused) {
        seedInputFocused = focused;
        seedInput.setFocused(focused);
        if (!focused) {
            // Losing focus moves the cursor to the end and resets the double-click timer.
            seedInput.moveCursorToEnd(false);
            lastSeedInputClickMs = 0L;
        }
    }

    private void applySeedInput() {
        // Unchanged text just unfocuses, so there is no sound and no rebuild.
        if (!seedInputDirty()) {
            setSeedInputFocused(false);
            return;
        }
        uiState.setSeed(seedInput.getValue());
        // Reloaded from the world creation state, so the field shows whatever form that state
        // keeps.
        seedInput.setValue(currentSeedText());
        setSeedInputFocused(false);
        // Forces a rebuild even though the seed is also part of the fingerprint.
        contextFingerprint = null;
        playEditorTabClickSound();
        markInteraction();
    }

    private boolean handleBiomeSearchKeyPressed(int keyCode) {
        // Enter, Escape and keypad Enter leave the search box; Backspace trims one character and
        // Delete clears it. All keys are consumed while the box is focused.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER || keyCode == GLFW.GLFW_KEY_ESCAPE) {
            biomeSearchFocused = false;
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            if (!biomeSearchQuery.isEmpty()) {
                setBiomeSearchQuery(biomeSearchQuery.substring(0, biomeSearchQuery.length() - 1));
            }
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_DELETE) {
            setBiomeSearchQuery("");
            return true;
        }
        return true;
    }

    private boolean appendBiomeSearchCharacter(CharacterEvent event) {
        // Control characters are ignored; anything printable is appended, including spaces.
        if (!Character.isISOControl(event.codepoint())) {
            setBiomeSearchQuery(biomeSearchQuery + event.codepointAsString());
        }
        return true;
    }

    private void setBiomeSearchQuery(String query) {
        if (biomeSearchQuery.equals(query)) {
            return;
        }
        biomeSearchQuery = query;
        // Scroll resets to the top because the filtered list can shrink below the current scroll.
        worldgenEditorScroll = 0;
        markInteraction();
    }

    private void focusWorldgenEditorControl(WorldgenEditorState.Control control) {
        // Edit text starts as the stored value, and the replace flag makes the next digit
        // overwrite it.
        worldgenEditorFocusedControlId = control.id();
        worldgenEditorEditText = worldgenEditor.valueText(control);
        worldgenEditorEditInvalid = false;
        worldgenEditorReplaceOnNextChar = true;
    }

    private void clearWorldgenEditorFocus() {
        worldgenEditorFocusedControlId = null;
        worldgenEditorEditText = "";
        worldgenEditorEditInvalid = false;
        worldgenEditorReplaceOnNextChar = false;
    }

    private boolean commitAndClearWorldgenEditorFocus() {
        // Returns false only when focused text fails to parse; the focus and the red tint then
        // stay so callers can swallow the click.
        if (worldgenEditorFocusedControlId == null) {
            return true;
        }
        if (!commitWorldgenEditorEdit()) {
            return false;
        }
        clearWorldgenEditorFocus();
        return true;
    }

    private boolean commitWorldgenEditorEdit() {
        if (!applyWorldgenEditorEdit(true)) {
            return false;
        }
        // Keep focus, but normalize the visible number after a successful commit.
        WorldgenEditorState.Control control = worldgenEditorFocusedControlId == null ? null : worldgenEditor.control(worldgenEditorFocusedControlId);
        if (control != null) {
            worldgenEditorEditText = worldgenEditor.valueText(control);
            worldgenEditorReplaceOnNextChar = true;
        }
        return true;
    }

    private boolean applyWorldgenEditorEdit(boolean markInvalid) {
        if (worldgenEditorFocusedControlId == null) {
            return false;
        }
        String text = worldgenEditorEditText.trim();
        // Lone signs and points are rejected before parsing. Double.parseDouble handles forms like
        // "1e3" (1000), while "1e" throws and marks the field invalid.
        if (text.isEmpty() || "-".equals(text) || "+".equals(text) || ".".equals(text) || "-.".equals(text) || "+.".equals(text)) {
            worldgenEditorEditInvalid = markInvalid;
            return false;
        }
        try {
            double value = Double.parseDouble(text);
            if (worldgenEditor.setValue(worldgenEditorFocusedControlId, value)) {
                // The settle timer restarts only when setValue reports a change; applying the same
                // number is still a success.
                markInteraction();
            }
            worldgenEditorEditInvalid = false;
            return true;
        } catch (NumberFormatException exception) {
            worldgenEditorEditInvalid = markInvalid;
            return false;
        }
    }

    private static boolean isWorldgenEditorNumberChar(int codePoint) {
        // Letters are limited to e and E, so exponent notation can be typed but words such as NaN
        // or Infinity cannot.
        return codePoint >= '0' && codePoint <= '9'
            || codePoint == '-'
            || codePoint == '+'
            || codePoint == '.'
            || codePoint == 'e'
            || codePoint == 'E';
    }

    private LoadingProgress currentLoadingProgress() {
        // Without a context, scheduler or sampler, progress reads as zero.
        if (previewContext == null || tileScheduler == null || activeTileSampler() == null) {
            return LoadingProgress.EMPTY;
        }
        WorldBounds bounds = visibleWorldBounds();
        int spacing = targetSampleSpacing(bounds);
        int worldSize = TileKey.TILE_PIXELS * spacing;
        int minTileX = TileMath.minVisibleTile(bounds.minX(), worldSize);
        int maxTileX = TileMath.maxVisibleTile(bounds.maxX(), worldSize);
        int minTileZ = TileMath.minVisibleTile(bounds.minZ(), worldSize);
        int maxTileZ = TileMath.maxVisibleTile(bounds.maxZ(), worldSize);
        double totalWeight = 0.0;
        double detailWeight = 0.0;
        for (int tileZ = minTileZ; tileZ <= maxTileZ; tileZ++) {
            for (int tileX = minTileX; tileX <= maxTileX; tileX++) {
                // Each visible tile contributes its TileMath.visibleTileWeight; tiles with no
                // weight are skipped entirely.
                double weight = TileMath.visibleTileWeight(bounds, tileX, tileZ, worldSize);
                if (weight <= 0.0) {
                    continue;
                }
                totalWeight += weight;
                // Progress counts the detail pass at the settled sampling quality.
                TileKey detailKey = new TileKey(previewContext.dimensionId(), tileX, tileZ, sampleY, spacing, activeLayerId(), settledSamplingQuality());
                double detailProgress = tilePassProgress(detailKey);
                detailWeight += weight * detailProgress;
            }
        }
        return new LoadingProgress(detailWeight, totalWeight);
    }

    private double tilePassProgress(TileKey key) {
        if (previewContext == null || tileScheduler == null) {
            return 0.0;
        }
        PreviewTile tile = tileCache.get(key);
        // Tiles already ready or waiting for upload count as fully loaded; otherwise the scheduler
        // reports partial progress.
        if (tile != null && (tile.isReady() || tile.isUploadPending())) {
            // A ready or upload-pending tile counts as fully loaded.
            return 1.0;
        }
        return tileScheduler.progress(key);
    }

    private int worldgenEditorContentHeight() {
        if (worldgenEditorTab == EditorTab.VIEWS) {
            // Settings height is measured from 0 down to the worker row's bottom plus 10 pixels of
            // padding.
            return settingsWorkerHeadingY(0) + SETTINGS_WORKER_ROW_HEIGHT + SETTINGS_CONTENT_BOTTOM_PADDING;
        }
        if (worldgenEditorTab == EditorTab.BIOMES) {
            BiomeCatalog catalog = previewContext == null ? BiomeCatalog.EMPTY : previewContext.biomeCatalog();
            int generatedCount = filteredBiomes(catalog.generated()).size();
            int unableToGenerateCount = filteredBiomes(catalog.unableToGenerate()).size();
            // The biome list counts 8 pixels of top padding and the 17-pixel header, rows for each
            // section (at least one each for "None"), the section gap, the second header and 8
            // pixels at the bottom.
            return 25
                + Math.max(1, generatedCount) * BIOME_ROW_HEIGHT
                + BIOME_LIST_SECTION_GAP
                + BIOME_SECTION_HEADER_HEIGHT
                + Math.max(1, unableToGenerateCount) * BIOME_ROW_HEIGHT
                + 8;
        }
        if (isJsonEditorTab()) {
            // The explorer has its own scroll, so the shared vertical scroll has no range while no
            // document is open.
            if (!editorDocumentOpen(editorDocumentKind())) {
                return 0;
            }
            WorldgenEditorState.Document document = selectedEditorDocument(editorDocumentKind());
            int lines = document == null ? 1 : worldgenEditor.jsonLines(document).size();
            return 28 + lines * EDITOR_JSON_LINE_HEIGHT;
        }
        // The control list counts visible headers plus the rows of expanded leaf groups, the same
        // layout the drawing and hit tests walk.
        int height = 16;
        for (EditorControlGroup group : worldgenEditorGroups()) {
            if (!worldgenEditorGroupVisible(group)) {
                continue;
            }
            height += EDITOR_GROUP_HEIGHT;
            if (group.leaf() && worldgenEditorExpandedGroups.contains(group.name())) {
                height += group.size() * EDITOR_ROW_HEIGHT;
            }
        }
        return height;
    }

    private int worldgenEditorVisibleHeight() {
        // Visible height drops the tab header, the action bar for the JSON and biome tabs, and the
        // horizontal scrollbar while a document is open.
        int height = worldgenEditorPanelHeight() - EDITOR_HEADER_HEIGHT;
        if (isJsonEditorTab()) {
            height -= EDITOR_ACTION_BAR_HEIGHT;
            if (editorDocumentOpen(editorDocumentKind())) {
                height -= EDITOR_JSON_HORIZONTAL_SCROLLBAR_HEIGHT;
            }
        } else if (worldgenEditorTab == EditorTab.BIOMES) {
            height -= EDITOR_ACTION_BAR_HEIGHT;
        }
        return Math.max(1, height);
    }

    private int worldgenEditorMaxScroll() {
        return Math.max(0, worldgenEditorContentHeight() - worldgenEditorVisibleHeight());
    }

    private int clampWorldgenEditorScroll(int scroll) {
        return Math.max(0, Math.min(worldgenEditorMaxScroll(), scroll));
    }

    private void clampWorldgenEditorScrollInPlace() {
        worldgenEditorScroll = clampWorldgenEditorScroll(worldgenEditorScroll);
        editorExplorerScroll = clampEditorExplorerScroll(editorExplorerScroll);
        editorJsonHorizontalScroll = clampEditorJsonHorizontalScroll(editorJsonHorizontalScroll);
        // Saving here keeps stored per-document scroll within bounds whenever content shrinks.
        saveCurrentEditorDocumentViewState();
    }

    private int clampEditorExplorerScroll(int scroll) {
        // Explorer content is 12 pixels per row plus 8 pixels of padding, against the panel height
        // below the tab header.
        return clampEditorExplorerScroll(scroll, editorTreeRows(editorDocumentKind()).size() * EDITOR_EXPLORER_ROW_HEIGHT + 8,
                worldgenEditorPanelHeight() - EDITOR_HEADER_HEIGHT);
    }

    private int clampEditorExplorerScroll(int scroll, int contentHeight, int visibleHeight) {
        return Math.max(0, Math.min(Math.max(0, contentHeight - Math.max(1, visibleHeight)), scroll));
    }

    private int clampEditorJsonHorizontalScroll(int scroll) {
        return clampEditorJsonHorizontalScroll(scroll, Minecraft.getInstance().font);
    }

    private int clampEditorJsonHorizontalScroll(int scroll, Font font) {
        return Math.max(0, Math.min(editorJsonMaxHorizontalScroll(font), scroll));
    }

    private int clampEditorJsonHorizontalScroll(int scroll, Font font, List<WorldgenEditorState.JsonLine> lines, int x, int right) {
        return Math.max(0, Math.min(editorJsonMaxHorizontalScroll(font, lines, x, right), scroll));
    }

    private int editorJsonMaxHorizontalScroll(Font font) {
        if (!worldgenEditorOpen || !isJsonEditorTab() || !editorDocumentOpen(editorDocumentKind())) {
            return 0;
        }
        WorldgenEditorState.Document document = selectedEditorDocument(editorDocumentKind());
        if (document == null) {
            return 0;
        }
        return editorJsonMaxHorizontalScroll(font, worldgenEditor.jsonLines(document), worldgenEditorPanelX(), worldgenEditorPanelRight());
    }

    private int editorJsonMaxHorizontalScroll(Font font, List<WorldgenEditorState.JsonLine> lines, int x, int right) {
        return Math.max(0, editorJsonContentWidth(font, lines) - editorJsonVisibleContentWidth(x, right));
    }

    private int editorJsonVisibleContentWidth(int x, int right) {
        return Math.max(1, editorJsonContentRight(right) - (x + EDITOR_JSON_GUTTER_WIDTH + 4));
    }

    private int editorJsonContentRight(int right) {
        return right - EDITOR_SCROLLBAR_MARGIN - EDITOR_SCROLLBAR_WIDTH - 3;
    }

    private int editorJsonContentWidth(Font font, List<WorldgenEditorState.JsonLine> lines) {
        // Returns the memo while the line list, focused control and edit text are unchanged, so
        // typing re-measures only the text that changed the result.
        if (lines == cachedJsonWidthLines
            && Objects.equals(worldgenEditorFocusedControlId, cachedJsonWidthFocusedControlId)
            && Objects.equals(worldgenEditorEditText, cachedJsonWidthEditText)) {
            return cachedJsonWidth;
        }
        int maxWidth = 1;
        for (WorldgenEditorState.JsonLine line : lines) {
            String value = line.controlId() != null && line.controlId().equals(worldgenEditorFocusedControlId) ? worldgenEditorEditText : line.value();
            // Each line is measured as prefix, shown value and suffix plus 8 pixels; the widest
            // line sets the scroll range, and the result is at least 1.
            maxWidth = Math.max(maxWidth, font.width(line.prefix()) + font.width(value) + font.width(line.suffix()) + 8);
        }
        cachedJsonWidthLines = lines;
        cachedJsonWidthFocusedControlId = worldgenEditorFocusedControlId;
        cachedJsonWidthEditText = worldgenEditorEditText;
        cachedJsonWidth = maxWidth;
        return maxWidth;
    }

    private int activeWorldgenEditCount() {
        return worldgenEditor.activeEditCount();
    }

    private int editorDocumentEditCount(@Nullable String documentId) {
        WorldgenEditorState.Document document = documentId == null ? null : worldgenEditor.document(documentId);
        return document == null ? 0 : worldgenEditor.editCount(document);
    }

    private int activeWorldgenEditCount(EditorControlGroup group) {
        // Counts edited controls in the group's [startIndex, endIndex) range.
        int count = 0;
        for (int i = group.startIndex(); i < group.endIndex(); i++) {
            WorldgenEditorState.Control control = worldgenEditor.controls().get(i);
            if (worldgenEditor.isEdited(control)) {
                count++;
            }
        }
        return count;
    }

    private boolean groupContainsFocusedControl(EditorControlGroup group) {
        if (worldgenEditorFocusedControlId == null) {
            return false;
        }
        for (int i = group.startIndex(); i < group.endIndex(); i++) {
            if (worldgenEditorFocusedControlId.equals(worldgenEditor.controls().get(i).id())) {
                return true;
            }
        }
        return false;
    }

    private List<EditorControlGroup> worldgenEditorGroups() {
        // Rebuilt only when the controls list is a different instance; the groups list itself is
        // immutable.
        List<WorldgenEditorState.Control> controls = worldgenEditor.controls();
        if (controls == worldgenEditorCachedGroupControls) {
            return worldgenEditorCachedGroups;
        }
        Map<String, EditorControlGroupBuilder> groupBuilders = new LinkedHashMap<>();
        Set<String> validGroups = new HashSet<>();
        String currentGroup = null;
        int startIndex = 0;
        // Splits the controls into runs of equal group strings; each run is registered under every
        // prefix of its path.
        for (int i = 0; i < controls.size(); i++) {
            String group = controls.get(i).group();
            if (!Objects.equals(currentGroup, group)) {
                if (currentGroup != null) {
                    addWorldgenEditorGroup(groupBuilders, currentGroup, startIndex, i);
                }
                currentGroup = group;
                startIndex = i;
            }
        }
        if (currentGroup != null) {
            addWorldgenEditorGroup(groupBuilders, currentGroup, startIndex, controls.size());
        }
        List<EditorControlGroup> groups = new ArrayList<>();
        for (EditorControlGroupBuilder builder : groupBuilders.values()) {
            EditorControlGroup group = builder.toGroup();
            groups.add(group);
            validGroups.add(group.name());
        }
        // Expanded names that no longer exist are dropped so stale names cannot affect later
        // visibility checks.
        worldgenEditorExpandedGroups.retainAll(validGroups);
        worldgenEditorCachedGroupControls = controls;
        worldgenEditorCachedGroups = List.copyOf(groups);
        return worldgenEditorCachedGroups;
    }

    private void addWorldgenEditorGroup(Map<String, EditorControlGroupBuilder> groups, String groupPath, int startIndex, int endIndex) {
        // Group paths use " / " as the separator; a run in "noise / x" registers under "noise" and
        // under "noise / x".
        String[] segments = groupPath.split(" / ");
        StringBuilder key = new StringBuilder();
        // Add every prefix of the group path so collapse/expand behavior works on nested settings groups.
        for (int depth = 0; depth < segments.length; depth++) {
            if (!key.isEmpty()) {
                key.append(" / ");
            }
            key.append(segments[depth]);
            String name = key.toString();
            EditorControlGroupBuilder builder = groups.get(name);
            if (builder == null) {
                builder = new EditorControlGroupBuilder(
                    name,
                    worldgenEditorGroupLabel(segments[depth], depth),
                    depth,
                    startIndex,
                    endIndex,
                    depth == segments.length - 1
                );
                groups.put(name, builder);
            } else {
                // Parents widen to span every child run; for example "noise / x" at 0..2 and
                // "noise / y" at 2..5 give "noise" the range 0..5. Repeated runs of one group
                // likewise cover everything between them.
                builder.include(startIndex, endIndex);
            }
        }
    }

    // A nested group is visible only while every ancestor group is expanded.
    private boolean worldgenEditorGroupVisible(EditorControlGroup group) {
        if (group.depth() == 0) {
            return true;
        }
        String name = group.name();
        int cursor = -1;
        // Checks each ancestor prefix ending before a " / "; any collapsed ancestor hides the
        // group.
        while ((cursor = name.indexOf(" / ", cursor + 1)) >= 0) {
            if (!worldgenEditorExpandedGroups.contains(name.substring(0, cursor))) {
                return false;
            }
        }
        return true;
    }

    private static String worldgenEditorGroupLabel(String segment, int depth) {
        if (depth == 0) {
            // Only top-level labels swap underscores for spaces; nested segments show as written.
            return segment.replace('_', ' ');
        }
        return segment;
    }

    private String shorten(Font font, String value, int maxWidth) {
        if (font.width(value) <= maxWidth) {
            return value;
        }
        String ellipsis = "...";
        int maxTextWidth = Math.max(0, maxWidth - font.width(ellipsis));
        String shortened = value;
        // Drops one character at a time until the text plus "..." fits; when even "..." alone is
        // wider than the limit, the result is just "...".
        while (!shortened.isEmpty() && font.width(shortened) > maxTextWidth) {
            shortened = shortened.substring(0, shortened.length() - 1);
        }
        return shortened + ellipsis;
    }

    private HoverInfo hoverInfo(double mouseX, double mouseY) {
        var hoverX = this.camera.screenToWorldX(mouseX, this.viewport.x(), this.viewport.width());
        var hoverZ = this.camera.screenToWorldZ(mouseY, this.viewport.y(), this.viewport.height());
        // Block coordinates floor toward negative infinity, so a world X of -0.5 is block -1.
        int blockX = (int) Math.floor(hoverX);
        int blockZ = (int) Math.floor(hoverZ);
        if (this.previewContext == null) {
            return new HoverInfo(blockX, blockZ, null, null, null);
        }
        List<Integer> spacings = finestToCoarsestSpacings(visibleWorldBounds());
        // The biome sample is looked up only in biome views and the scalar value only in scalar
        // views; the color is looked up in either.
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
        // Unavailable modes show a message instead of switching.
        if (!modeSelectable(mode)) {
            showModeMessage("Unavailable for this generator");
            return;
        }
        // Choosing the current mode only restarts the settle timer.
        if (mode.id().equals(this.activeMode.id())) {
            markInteraction();
            return;
        }
        this.activeMode = mode;
        this.lastRequestFingerprint = null;
        this.currentDrawSpacing = -1;
        this.fallbackSampleY = Integer.MIN_VALUE;
        if (this.tileScheduler != null) {
            this.tileScheduler.cancelStaleWork();
        }
        // Tiles of the old view are dropped together with the remaining request state, so only the
        // new layer is sampled.
        this.tileCache.clear();
        markInteraction();
    }

    private void setPreviewQuality(PreviewQuality quality) {
        // Unlike a mode change, a quality change keeps ready tiles and only drops tiles still
        // waiting for upload.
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
        this.tileCache.clearUploadPending();
        markInteraction();
    }

    private void setPreviewWorkerLimit(int workerLimit) {
        // The limit is clamped into the scheduler's range and applied to the live scheduler
        // without a rebuild.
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
        // Tiles are cleared because the highlight is baked into tile colors at upload time.
        this.lastRequestFingerprint = null;
        this.currentDrawSpacing = -1;
        this.fallbackSampleY = Integer.MIN_VALUE;
        if (this.tileScheduler != null) {
            this.tileScheduler.cancelStaleWork();
        }
        this.tileCache.clear();
    }

    private void pruneSelectedBiomes() {
        // Selections that are not in the new context's generated list are removed, and tiles are
        // refreshed only when something was actually removed.
        if (this.previewContext == null || this.selectedBiomeIds.isEmpty()) {
            return;
        }
        Set<String> generatedIds = new HashSet<>();
        for (BiomeCatalog.Entry entry : this.previewContext.biomeCatalog().generated()) {
            generatedIds.add(entry.id());
        }
        if (this.selectedBiomeIds.removeIf(id -> !generatedIds.contains(id))) {
            refreshBiomeSelectionFilter();
        }
    }

    private boolean modeSelectable(MapMode mode) {
        // Non-scalar views are always selectable; scalar views need a context that offers a
        // sampler for their noise type.
        if (!mode.samplesScalarData()) {
            return true;
        }
        return this.previewContext != null && NoiseMapType.fromModeId(mode.id())
                .filter(NOISE_TYPES::contains)
                .map(this.previewContext::scalarTileSampler)
                .isPresent();
    }

    private void showModeMessage(String message) {
        this.modeMessage = message;
        this.modeMessageUntil = System.currentTimeMillis() + MODE_MESSAGE_MS;
        markInteraction();
    }

    private void setSampleY(int nextY) {
        // Snapped first, so slider motions within one 16-block step cause no work; 70, for
        // example, snaps to 64.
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
        // Upload-pending tiles of the old level are dropped, while ready ones stay for the
        // fallback.
        this.tileCache.clearUploadPending();
        markInteraction();
    }

    private void centerOnOrigin() {
        // Recentering advances the epoch immediately, so requests start from the new center
        // without waiting for the next frame.
        this.camera.setCenter(0.0, 0.0);
        this.currentDrawSpacing = -1;
        if (this.tileScheduler != null) {
            this.tileScheduler.advanceRequestEpoch();
        }
        markInteraction();
    }

    private void updateViewport() {
        // The map is inset 2 pixels left and right and 2 pixels at the bottom for the border
        // strips, and is never smaller than 1x1.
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
        // The seed bar starts at the end of the tab strip, at least 8 pixels into the viewport and
        // at most at its right edge minus 1.
        return Math.min(this.viewport.right() - 1, Math.max(this.viewport.x() + 8, editorTabStripRight()));
    }

    private int progressBarAreaRight(int areaLeft) {
        return Math.max(areaLeft + 1, this.viewport.right() - 1);
    }

    private void syncCacheGeneration() {
        // Another holder of the shared preview cache may change its generation; any change clears
        // local tiles so nothing from an older generation is drawn.
        long currentGeneration = this.previewCache.generation();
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
        // The world rectangle under the viewport's corners; min and max keep it ordered whatever
        // direction the camera maps each axis.
        double x0 = this.camera.screenToWorldX(this.viewport.x(), this.viewport.x(), this.viewport.width());
        double x1 = this.camera.screenToWorldX(this.viewport.right(), this.viewport.x(), this.viewport.width());
        double z0 = this.camera.screenToWorldZ(this.viewport.y(), this.viewport.y(), this.viewport.height());
        double z1 = this.camera.screenToWorldZ(this.viewport.bottom(), this.viewport.y(), this.viewport.height());
        return new WorldBounds(Math.min(x0, x1), Math.min(z0, z1), Math.max(x0, x1), Math.max(z0, z1));
    }

    private List<Integer> progressiveSpacings(WorldBounds bounds) {
        // Only the target spacing is treated as progressive; coarser coverage tiles are found
        // through the cache contents instead.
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
        // Doubles from 1 until one sample covers the blocks per pixel divided by the quality's
        // samples per pixel: at 0.25 pixels per block and 0.5 samples per pixel, the target is 8
        // blocks, so the spacing is 8.
        double blocksPerPixel = 1.0 / this.camera.pixelsPerBlock();
        double targetBlocksPerSample = Math.max(1.0, blocksPerPixel / samplesPerScreenPixel);
        int spacing = 1;
        while (spacing < targetBlocksPerSample && spacing < MAX_SAMPLE_SPACING) {
            spacing *= 2;
        }
        // Coarsen further while too many tiles would be visible.
        while (TileMath.visibleTileCountForViewport(bounds, spacing) > MAX_FINE_VISIBLE_TILES && spacing < MAX_SAMPLE_SPACING) {
            spacing *= 2;
        }
        return spacing;
    }

    private boolean visibleTilesReady(WorldBounds bounds, int spacing) {
        // True only when every tile in the visible range at this spacing is ready; upload-pending
        // tiles do not count.
        int worldSize = TileKey.TILE_PIXELS * spacing;
        int minTileX = TileMath.minVisibleTile(bounds.minX(), worldSize);
        int maxTileX = TileMath.maxVisibleTile(bounds.maxX(), worldSize);
        int minTileZ = TileMath.minVisibleTile(bounds.minZ(), worldSize);
        int maxTileZ = TileMath.maxVisibleTile(bounds.maxZ(), worldSize);
        for (int tileZ = minTileZ; tileZ <= maxTileZ; tileZ++) {
            for (int tileX = minTileX; tileX <= maxTileX; tileX++) {
                PreviewTile tile = drawableTile(tileX, tileZ, spacing);
                if (tile == null || !tile.isReady()) {
                    return false;
                }
            }
        }
        return true;
    }

    private static int readableColor(int color) {
        // When the brightest channel is below 130, all channels are scaled so it reaches 130: (20,
        // 40, 60) becomes (43, 87, 130). Pure black stays black, and the alpha is forced to
        // opaque.
        int red = color >> 16 & 255;
        int green = color >> 8 & 255;
        int blue = color & 255;
        int max = Math.max(red, Math.max(green, blue));
        if (max < 130) {
            double scale = 130.0 / Math.max(1, max);
            red = Math.min(255, (int) Math.round(red * scale));
            green = Math.min(255, (int) Math.round(green * scale));
            blue = Math.min(255, (int) Math.round(blue * scale));
        }
        return ARGB.color(255, red, green, blue);
    }

    private static int biomeRowFill(int biomeColor, boolean selected, boolean hovered, boolean selectable) {
        // The biome color weight is 0.68 when selected, 0.38 when selectable and 0.22 otherwise,
        // plus 0.08 when hovered.
        int base = selectable ? ARGB.color(235, 22, 25, 29) : ARGB.color(210, 18, 20, 23);
        float weight = selected ? 0.68F : selectable ? 0.38F : 0.22F;
        if (hovered) {
            weight += 0.08F;
        }
        return blendOpaque(base, biomeColor, weight);
    }

    private static int blendOpaque(int first, int second, float secondWeight) {
        // Mixes each RGB channel linearly with the weight clamped to [0, 1]; the result is always
        // opaque.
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
        // Locale.ROOT always uses a dot as the decimal separator, with three decimals.
        return String.format(Locale.ROOT, "%.3f", value);
    }

    private static int percent(float value) {
        return (int) Math.floor(Math.max(0.0F, Math.min(1.0F, value)) * 100.0F);
    }

    private boolean detailedSamplingSettled() {
        // Settled means the Y slider is not being dragged and 80 ms have passed since the last
        // markInteraction; map panning does not call markInteraction.
        return !this.ySliderDragging && System.currentTimeMillis() - this.lastInteractionMs >= DETAILED_SAMPLE_SETTLE_MS;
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
        // The slider sits just above the center button, but never above the minimum Y below the
        // tab strip.
        return Math.max(ySliderMinimumY(), centerButtonY() - CONTROL_GAP - ySliderHeight());
    }

    private int ySliderHeight() {
        // At most 136 pixels and at least 7, so the handle always has a 1-pixel track between the
        // paddings.
        int available = centerButtonY() - CONTROL_GAP - ySliderMinimumY();
        int minimum = 2 * Y_SLIDER_VERTICAL_PADDING + 1;
        return Math.max(minimum, Math.min(Y_SLIDER_MAX_HEIGHT, available));
    }

    private int ySliderMinimumY() {
        return viewport.y() + EDITOR_HEADER_HEIGHT + Y_SLIDER_VALUE_OFFSET + Y_SLIDER_HEADER_GAP;
    }

    private int yForSampleY(int yLevel) {
        int top = ySliderY() + Y_SLIDER_VERTICAL_PADDING;
        int bottom = ySliderY() + ySliderHeight() - Y_SLIDER_VERTICAL_PADDING;
        // Top of the track is sampleYMax and bottom is -64; with a maximum of 320, level 128 lands
        // at the midpoint, since (320 - 128) / 384 = 0.5.
        double normalized = (double) (this.sampleYMax - yLevel) / (this.sampleYMax - SAMPLE_Y_MIN);
        return (int) Math.round(top + normalized * (bottom - top));
    }

    private void updateSampleYFromSlider(double mouseY) {
        int top = ySliderY() + Y_SLIDER_VERTICAL_PADDING;
        int bottom = ySliderY() + ySliderHeight() - Y_SLIDER_VERTICAL_PADDING;
        double normalized = (mouseY - top) / Math.max(1.0, bottom - top);
        normalized = Math.max(0.0, Math.min(1.0, normalized));
        // Inverse of yForSampleY: the cursor position is clamped to the track and rounded, then
        // setSampleY snaps it to the grid.
        int nextY = (int) Math.round(this.sampleYMax - normalized * (this.sampleYMax - SAMPLE_Y_MIN));
        setSampleY(nextY);
    }

    // Clamps to [-64, sampleYMax] and snaps to 16-block steps above -64.
    private int snapSampleY(int yLevel) {
        yLevel = Math.max(SAMPLE_Y_MIN, Math.min(this.sampleYMax, yLevel));
        // Snaps to the nearest 16-block step above -64; with a maximum of 319, input 319 rounds to
        // step 24, which gives 320, and the final clamp returns 319, so the top value can lie off
        // the grid.
        int snappedSteps = (int) Math.round((yLevel - SAMPLE_Y_MIN) / (double) STEPPED_Y_INCREMENT);
        return Math.max(SAMPLE_Y_MIN, Math.min(this.sampleYMax, SAMPLE_Y_MIN + snappedSteps * STEPPED_Y_INCREMENT));
    }

    private boolean ySliderContains(double mouseX, double mouseY) {
        int x = ySliderX();
        int y = ySliderY();
        // The hit area is 3 pixels wider than the slider box on each side.
        return mouseX >= x - 3 && mouseX < x + CONTROL_WIDTH + 3
                && mouseY >= y && mouseY < y + ySliderHeight();
    }

    private boolean centerButtonContains(double mouseX, double mouseY) {
        int x = centerButtonX();
        int y = centerButtonY();
        // The hit area extends 2 pixels beyond the drawn button on every side.
        return mouseX >= x - 2 && mouseX < x + CENTER_BUTTON_SIZE + 2
                && mouseY >= y - 2 && mouseY < y + CENTER_BUTTON_SIZE + 2;
    }

    private int centerButtonX() {
        return controlX();
    }

    private int centerButtonY() {
        return viewport.bottom() - CONTROL_MARGIN - CENTER_BUTTON_SIZE;
    }

    private int controlX() {
        return viewport.right() - CONTROL_MARGIN - CONTROL_WIDTH;
    }

    private int overlayLeftX() {
        // The hover box and similar overlays start right of the open editor panel, while keeping
        // at least 96 pixels before the viewport's right edge.
        int inset = (worldgenEditorOpen ? worldgenEditorPanelWidth() : 0) + 8;
        return Math.max(viewport.x() + 8, Math.min(viewport.right() - 96, viewport.x() + inset));
    }

    /**
     * The key is a folder key for folder rows and the document id for document rows; documentId is
     * null for folders.
     */
    private record EditorTreeRow(String key, String label, int depth, boolean folder, @Nullable String documentId) {
        @Nullable
        public String documentId() {
            return documentId;
        }
    }

    /**
     * Declaration order sets each tab's position in the strip through its ordinal.
     */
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
     * Compares tile ranges rather than exact bounds, so panning within the same tiles keeps the
     * same epoch, while zoom steps that change the spacing start a new one.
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
            int settledWorldSize = TileKey.TILE_PIXELS * settledSpacing;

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
     * Per-document scroll offsets in pixels, restored when the document is reopened.
     */
    private record EditorDocumentViewState(
            int verticalScroll,
            int horizontalScroll
    ) {
    }

    /**
     * The range [startIndex, endIndex) indexes the controls list; leaf groups list their controls,
     * while non-leaf groups only hold nested groups.
     */
    private record EditorControlGroup(String name, String label, int depth, int startIndex, int endIndex, boolean leaf) {
        int size() {
            return endIndex - startIndex;
        }
    }

    /**
     * Geometry and wrapped text computed together by previewNoticeLayout, shared by drawing and
     * the button hit test.
     */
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
            return this.buttonX + PREVIEW_NOTICE_BUTTON_WIDTH;
        }

        int buttonBottom() {
            return this.buttonY + PREVIEW_NOTICE_BUTTON_HEIGHT;
        }
    }

    private record HoverInfo(int blockX, int blockZ, @Nullable BiomeSample sample, @Nullable Integer color, @Nullable Float scalarValue) {
    }

    /**
     * Weighted sums over visible tiles; EMPTY reports 0% because its total weight is zero.
     */
    private record LoadingProgress(double detailWeight, double totalWeight) {
        private static final LoadingProgress EMPTY = new LoadingProgress(0.0, 0.0);

        float detailFraction() {
            return fraction(detailWeight);
        }

        // Fraction of the total weight, clamped to [0, 1].
        private float fraction(double weight) {
            // A zero or negative total gives 0, and other ratios are clamped to [0, 1].
            return totalWeight <= 0.0 ? 0.0F : (float) Math.max(0.0, Math.min(1.0, weight / totalWeight));
        }
    }

    /**
     * Mutable while groups are collected, so parent ranges can widen as more child runs appear;
     * toGroup freezes the result.
     */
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
            this.startIndex = Math.min(this.startIndex, startIndex);
            this.endIndex = Math.max(this.endIndex, endIndex);
        }

        private EditorControlGroup toGroup() {
            return new EditorControlGroup(this.name, this.label, this.depth, this.startIndex, this.endIndex, this.leaf);
        }
    }

    /**
     * A trie node for the explorer; children are kept in insertion order until sort() reorders
     * them.
     */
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
            // A linear search by key; paths that share a prefix reuse the same folder node.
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
            // Folders sort before documents, then labels compare case-insensitively; the sort
            // recurses through the whole subtree.
            this.children.sort((left, right) -> {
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
}
