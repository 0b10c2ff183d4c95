package net.draravex.seedviewer.client.screen.createworld;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import net.draravex.seedviewer.client.layer.MapMode;
import net.draravex.seedviewer.client.layer.MapModeRegistry;
import net.draravex.seedviewer.client.map.MapViewport;
import net.draravex.seedviewer.client.model.BiomeCatalog;
import net.draravex.seedviewer.client.tile.PreviewQuality;
import net.draravex.seedviewer.client.tile.TileScheduler;
import net.draravex.seedviewer.mixin.EditBoxAccessor;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;

import org.jetbrains.annotations.Nullable;

public final class SeedPreviewWidget extends AbstractWidget implements SeedPreviewLifecycle, AutoCloseable {
    private final WorldgenEditorState worldgenEditor = new WorldgenEditorState();
    private final Set<String> selectedBiomeIds = new HashSet<>();
    private String biomeSearchQuery = "";
    private final EditBox seedInput;
    @Nullable
    private TileScheduler tileScheduler;
    @Nullable
    private WorldCreationPreviewContext previewContext;
    @Nullable
    private String contextFingerprint;
    private MapViewport viewport = MapViewport.EMPTY;
    private MapMode activeMode = MapModeRegistry.biomes();
    private int currentDrawSpacing = -1;
    private long modeMessageUntil;
    private long lastSeedInputClickMs;
    private String modeMessage = "";
    private boolean worldgenPreviewEditsEnabled = true;
    private boolean worldgenEditorReloadPending;
    private boolean worldgenEditorOpen;
    private EditorTab worldgenEditorTab = EditorTab.WORLDGEN;
    private final Set<String> worldgenEditorExpandedGroups = new HashSet<>();
    @Nullable
    private String selectedWorldgenDocumentId;
    private int worldgenEditorScroll;
    private boolean biomeSearchFocused;
    private boolean seedInputFocused;
    @Nullable
    private String worldgenEditorFocusedControlId;
    @Nullable
    private RequestFingerprint lastRequestFingerprint;

    /**
     * Clearing both fingerprints and the draw spacing forces the next frame to rebuild the preview
     * context and reissue tile requests instead of reusing cached work. When preview edits are
     * disabled, the change is only recorded as an interaction.
     */
    private void markWorldgenEditorChanged() {
        if (!worldgenPreviewEditsEnabled) {
            markInteraction();
            return;
        }
        contextFingerprint = null;
        worldgenEditorReloadPending = true;
        lastRequestFingerprint = null;
        currentDrawSpacing = -1;
        if (tileScheduler != null) {
            // Stale tiles are cancelled at once so workers stop rendering terrain for the old
            // worldgen state.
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
        int contentWidth = panelWidth - 24 - 5 - 5;
        if (mouseX < contentX || mouseX >= contentX + contentWidth) {
            return null;
        }
        // Each visible group has a 17px header; expanded leaf groups list their controls in 23px rows.
        int rowY = viewport.y() + 18 + 8 - worldgenEditorScroll;
        for (EditorControlGroup group : worldgenEditorGroups()) {
            if (!worldgenEditorGroupVisible(group)) {
                continue;
            }
            rowY += 17;
            if (!group.leaf() || !worldgenEditorExpandedGroups.contains(group.name())) {
                continue;
            }
            // Controls of a leaf group are the half-open range [startIndex, endIndex) of
            // worldgenEditor.controls(), so the returned control is indexed directly in that list.
            for (int i = group.startIndex(); i < group.endIndex(); i++) {
                if (mouseY >= rowY && mouseY < rowY + 23) {
                    return worldgenEditor.controls().get(i);
                }
                rowY += 23;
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
        int contentWidth = panelWidth - 24 - 5 - 5;
        if (mouseX < contentX || mouseX >= contentX + contentWidth) {
            return null;
        }
        // This walk has to match worldgenEditorControlAt: a 17px header for each visible group,
        // plus 23px for each control in an expanded leaf group.
        int rowY = viewport.y() + 18 + 8 - worldgenEditorScroll;
        for (EditorControlGroup group : worldgenEditorGroups()) {
            if (!worldgenEditorGroupVisible(group)) {
                continue;
            }
            if (mouseY >= rowY && mouseY < rowY + 17) {
                return group;
            }
            rowY += 17;
            if (group.leaf() && worldgenEditorExpandedGroups.contains(group.name())) {
                // Only expanded leaf groups take up body rows; collapsed or non-leaf groups add
                // just their header.
                rowY += group.size() * 23;
            }
        }
        return null;
    }

    private void toggleWorldgenEditorGroup(EditorControlGroup group) {
        if (worldgenEditorExpandedGroups.contains(group.name())) {
            worldgenEditorExpandedGroups.remove(group.name());
            // Collapsing a group hides its rows, so a focused control inside it would keep input
            // focus while invisible; the focus is dropped first.
            if (groupContainsFocusedControl(group)) {
                clearWorldgenEditorFocus();
            }
        } else {
            worldgenEditorExpandedGroups.add(group.name());
        }
        // The content height changes on both expand and collapse, so the scroll is clamped again
        // to stay in range.
        worldgenEditorScroll = clampWorldgenEditorScroll(worldgenEditorScroll);
    }

    @Nullable
    private MapMode worldgenEditorViewModeAt(double mouseX, double mouseY) {
        if (!worldgenEditorOpen || worldgenEditorTab != EditorTab.VIEWS || !worldgenEditorContains(mouseX, mouseY)) {
            return null;
        }
        int panelX = worldgenEditorPanelX();
        int panelWidth = worldgenEditorPanelWidth();
        int top = viewport.y() + 18;
        int bottom = worldgenEditorPanelBottom();
        if (mouseX < panelX || mouseX >= panelX + panelWidth || mouseY < top || mouseY >= bottom) {
            return null;
        }
        // Rows are 12px tall and start at settingsViewsRowY(top), shifted by the scroll offset;
        // e.g. mouseY 130 with rows starting at 100 and scroll 0 gives index 2. A negative
        // difference truncates toward zero, so the first 11 pixels above the first row also yield
        // index 0.
        int index = ((int) Math.floor(mouseY) - settingsViewsRowY(top) + worldgenEditorScroll) / 12;
        List<MapMode> modes = settingsModes();
        return index >= 0 && index < modes.size() ? modes.get(index) : null;
    }

    private boolean biomeEditorMouseClicked(double mouseX, double mouseY, int button) {
        // Clicks with any other button are swallowed so they never fall through to the map beneath
        // the panel.
        if (button != 0) {
            return true;
        }
        if (biomeSearchBoxContains(mouseX, mouseY)) {
            biomeSearchFocused = true;
            markInteraction();
            return true;
        }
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
            // remove returns false when the id was not selected, which turns this into a toggle.
            if (!selectedBiomeIds.remove(entry.id())) {
                selectedBiomeIds.add(entry.id());
            }
            // Biome selection is only visible in a mode that samples biome data, so other modes
            // fall back to the biome view.
            if (!activeMode.samplesBiomeData()) {
                activeMode = MapModeRegistry.biomes();
            }
            refreshBiomeSelectionFilter();
            playEditorTabClickSound();
            markInteraction();
            return true;
        }
        // If the pending edit cannot be committed the focus stays put; both branches still consume
        // the click.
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
        if (button != 0) {
            return true;
        }
        if (worldgenEditorFocusedControlId != null && !commitAndClearWorldgenEditorFocus()) {
            return true;
        }
        biomeSearchFocused = false;
        long clickTime = System.currentTimeMillis();
        // A second click within 300 ms on the focused seed input selects all of it.
        boolean selectAll = seedInputFocused && clickTime - lastSeedInputClickMs <= 300L;
        lastSeedInputClickMs = clickTime;
        setSeedInputFocused(true);
        int barX = progressBarAreaLeft();
        // The edit box is laid out again before it gets the click, so its bounds match the current
        // progress-bar area even if the layout moved since the last frame.
        layoutSeedInput(Minecraft.getInstance().font, barX, progressBarY(), progressBarAreaRight(barX) - barX);
        ((EditBoxAccessor) seedInput).seedviewer$setDisplayPosition(0);
        seedInput.onClick(event, doubleClick);
        if (selectAll) {
            // The cursor goes to the end and the highlight anchor to 0, which selects the whole
            // seed.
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
        int top = viewport.y() + 18;
        // The bottom 31px of the panel hold the reset button and search box, so list rows stop
        // above them.
        int bottom = worldgenEditorPanelBottom() - 31;
        if (mouseX < contentX || mouseX >= contentX + contentWidth || mouseY < top || mouseY >= bottom) {
            return null;
        }
        BiomeCatalog catalog = previewContext.biomeCatalog();
        // The first biome row sits 17px below the padded top, leaving room for a header; rows are
        // 16px tall and follow the filtered order, so hit-testing matches the drawn list only
        // while the query is unchanged.
        int rowY = top + 8 - worldgenEditorScroll + 17;
        for (BiomeCatalog.Entry entry : filteredBiomes(catalog.generated())) {
            if (mouseY >= rowY && mouseY < rowY + 16) {
                return entry;
            }
            rowY += 16;
        }
        return null;
    }

    private List<MapMode> settingsModes() {
        return MapModeRegistry.modes();
    }

    private int settingsViewsRowY(final int y) {
        return y + 18;
    }

    private int settingsQualityHeadingY(final int y) {
        // The quality heading follows every mode row (12px each), the optional 16px mode message
        // and a 12px gap, so it moves down while a mode message is showing.
        return settingsViewsRowY(y) + settingsModes().size() * 12 + settingsModeMessageHeight() + 12;
    }

    private int settingsWorkerHeadingY(final int y) {
        return settingsQualityHeadingY(y) + 24;
    }

    private int settingsModeMessageHeight() {
        // The message takes space only while it is still current and non-empty; once it expires
        // the rows below move back up.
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
        final int contentTop = viewport.y() + 18 - worldgenEditorScroll;
        final int rowY = settingsQualityHeadingY(contentTop);
        // The hit area extends 4px past each end of the track, so the end stops stay easy to grab.
        return mouseX >= trackX - 4
                && mouseX < trackRight + 4
                && mouseY >= rowY
                && mouseY < rowY + 24;
    }

    private boolean settingsQualityRowContains(final double mouseX, final double mouseY) {
        if (!worldgenEditorOpen || worldgenEditorTab != EditorTab.VIEWS || !worldgenEditorPanelContains(mouseX, mouseY)) {
            return false;
        }
        final int panelX = worldgenEditorPanelX();
        final int contentTop = viewport.y() + 18 - worldgenEditorScroll;
        final int rowY = settingsQualityHeadingY(contentTop);
        return mouseX >= panelX + 1
                && mouseX < panelX + worldgenEditorPanelWidth() - 1
                && mouseY >= rowY
                && mouseY < rowY + 24;
    }

    private void updateSettingsQualityFromSlider(final double mouseX) {
        final int panelX = worldgenEditorPanelX();
        final int panelWidth = worldgenEditorPanelWidth();
        final int trackWidth = settingsQualityTrackWidth(panelWidth);
        final int trackX = settingsQualityTrackRight(panelX, panelWidth) - trackWidth;
        // Math.max(1, ...) prevents division by zero on a degenerate track. The position is
        // clamped to [0, 1] and rounded to the nearest stop; e.g. with 4 quality levels, a click
        // 40% along picks round(1.2) = index 1.
        final double normalized = (mouseX - trackX) / (double) Math.max(1, trackWidth);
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
        final int contentTop = viewport.y() + 18 - worldgenEditorScroll;
        final int rowY = settingsWorkerHeadingY(contentTop);
        return mouseX >= trackX - 4
                && mouseX < trackRight + 4
                && mouseY >= rowY
                && mouseY < rowY + 24;
    }

    private boolean settingsWorkerRowContains(final double mouseX, final double mouseY) {
        if (!worldgenEditorOpen || worldgenEditorTab != EditorTab.VIEWS || !worldgenEditorPanelContains(mouseX, mouseY)) {
            return false;
        }
        final int panelX = worldgenEditorPanelX();
        final int contentTop = viewport.y() + 18 - worldgenEditorScroll;
        final int rowY = settingsWorkerHeadingY(contentTop);
        return mouseX >= panelX + 1
                && mouseX < panelX + worldgenEditorPanelWidth() - 1
                && mouseY >= rowY
                && mouseY < rowY + 24;
    }

    private void updateSettingsWorkerLimitFromSlider(final double mouseX) {
        final int panelX = worldgenEditorPanelX();
        final int panelWidth = worldgenEditorPanelWidth();
        final int trackWidth = settingsWorkerTrackWidth(panelWidth);
        final int trackX = settingsWorkerTrackRight(panelX, panelWidth) - trackWidth;
        final double normalized = (mouseX - trackX) / (double) Math.max(1, trackWidth);
        final int maxWorkers = TileScheduler.maxConfigurableWorkers();
        // The worker count covers 1..maxWorkers, so it can never reach zero; e.g. with max 8, the
        // track midpoint gives 1 + round(3.5) = 5.
        final int workers = 1 + (int) Math.round(Math.max(0.0, Math.min(1.0, normalized))
                * (maxWorkers - 1));
        setPreviewWorkerLimit(workers);
    }

    private int settingsQualityTrackRight(final int panelX, final int panelWidth) {
        return panelX + panelWidth - 5 - 5 - 8;
    }

    private int settingsQualityTrackWidth(final int panelWidth) {
        // The track width is a third of the panel, kept between 48 and 80px; e.g. a panel 300 wide
        // gives 80, and one 120 wide gives 48.
        return Math.min(80, Math.max(48, panelWidth / 3));
    }

    private int settingsWorkerTrackRight(final int panelX, final int panelWidth) {
        return panelX + panelWidth - 5 - 5 - 8;
    }

    private int settingsWorkerTrackWidth(final int panelWidth) {
        return Math.min(80, Math.max(48, panelWidth / 3));
    }

    private int settingsQualitySliderStopX(final int trackX, final int trackWidth, final int index) {
        // The stop count is at least 1, so a single quality level does not divide by zero.
        final int stops = Math.max(1, PreviewQuality.values().length - 1);
        return trackX + Math.round(trackWidth * (index / (float) stops));
    }

    private int settingsWorkerSliderStopX(final int trackX, final int trackWidth, final int workers) {
        final int maxWorkers = TileScheduler.maxConfigurableWorkers();
        // The worker value is clamped before placement so an out-of-range limit still draws within
        // the track.
        final int clamped = TileScheduler.clampWorkerLimit(workers);
        final int stops = Math.max(1, maxWorkers - 1);
        return trackX + Math.round(trackWidth * ((clamped - 1) / (float) stops));
    }

    private int biomeContentWidth(int panelWidth) {
        return Math.max(42, panelWidth - 20 - 5 - 5);
    }

    private List<BiomeCatalog.Entry> filteredBiomes(List<BiomeCatalog.Entry> entries) {
        String query = normalizedBiomeSearchQuery();
        // An empty or all-whitespace query returns the caller's list itself, not a copy.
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
        // Matching is case-insensitive against both the display name and the id, using Locale.ROOT
        // so the results do not depend on the user's locale.
        return entry.displayName().toLowerCase(Locale.ROOT).contains(query)
                || entry.id().toLowerCase(Locale.ROOT).contains(query);
    }

    private String normalizedBiomeSearchQuery() {
        return biomeSearchQuery.trim().toLowerCase(Locale.ROOT);
    }

    private boolean biomeResetButtonContains(double mouseX, double mouseY) {
        // The reset button exists only while some biome is selected, so it takes no clicks
        // otherwise.
        if (!worldgenEditorOpen || worldgenEditorTab != EditorTab.BIOMES || selectedBiomeIds.isEmpty()) {
            return false;
        }
        int x = worldgenEditorPanelX() + 8;
        int y = biomeActionButtonY();
        return mouseX >= x && mouseX < x + 54 && mouseY >= y && mouseY < y + 18;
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
        // The search box starts after the 8px inset, the 54px reset button and a 6px gap, so it
        // keeps its place whether or not the reset button is shown.
        return worldgenEditorPanelX() + 8 + 54 + 6;
    }

    private int biomeSearchBoxWidth() {
        return Math.max(42, worldgenEditorPanelRight() - biomeSearchBoxX() - 8);
    }

    private int biomeActionButtonY() {
        return worldgenEditorPanelBottom() - 31 + 6;
    }

    @Nullable
    private EditorTab editorTabButtonAt(double mouseX, double mouseY) {
        // Before the first layout there is no viewport, so no tab can be hit.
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
        return mouseX >= x && mouseX < x + tabWidth && mouseY >= y && mouseY < y + 18;
    }

    private int editorTabButtonWidth() {
        int tabCount = EditorTab.values().length;
        int totalGap = 0 * (tabCount - 1);
        int availableWidth = Math.max(1, worldgenEditorPanelWidth() - totalGap);
        // Tabs are a fixed 56px wide whatever the panel width, and the gap between them is zero.
        return Math.max(56, Math.min(56, availableWidth / tabCount));
    }

    private int editorTabStripRight() {
        int tabCount = EditorTab.values().length;
        int tabWidth = editorTabButtonWidth();
        return editorTabButtonX(EditorTab.values()[0], tabWidth) + tabCount * tabWidth + (tabCount - 1) * 0;
    }

    private int editorTabButtonX(EditorTab tab, int tabWidth) {
        return viewport.x() + 1 + tab.ordinal() * (tabWidth + 0);
    }

    private int editorTabButtonY() {
        return viewport.y() + 0;
    }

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
        // A missing id, or one that points at a document of another kind, falls back to the first
        // document and stores that choice.
        if (selected == null || selected.kind() != kind) {
            selected = documents.getFirst();
            setSelectedDocumentId(kind, selected.id());
        }
        return selected;
    }

    private String selectedDocumentId(WorldgenEditorState.DocumentKind kind) {
        // A single id is kept for every document kind; the kind argument is ignored.
        return selectedWorldgenDocumentId;
    }

    private void setSelectedDocumentId(WorldgenEditorState.DocumentKind kind, @Nullable String id) {
        selectedWorldgenDocumentId = id;
    }

    private boolean editorDocumentOpen(WorldgenEditorState.DocumentKind kind) {
        return openDocumentId(kind) != null;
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

    private record EditorControlGroup(String name, String label, int depth, int startIndex, int endIndex, boolean leaf) {
        int size() {
            // The count of controls in the half-open index range; 0 when start equals end.
            return endIndex - startIndex;
        }
    }
}
