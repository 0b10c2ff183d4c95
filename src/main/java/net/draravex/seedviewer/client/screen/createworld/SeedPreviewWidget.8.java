package net.draravex.seedviewer.client.screen.createworld;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import net.draravex.seedviewer.client.map.MapViewport;
import net.draravex.seedviewer.client.tile.TileScheduler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;

import org.jetbrains.annotations.Nullable;

public final class SeedPreviewWidget extends AbstractWidget implements SeedPreviewLifecycle, AutoCloseable {
    private final WorldgenEditorState worldgenEditor = new WorldgenEditorState();
    private final Map<String, EditorDocumentViewState> editorJsonDocumentViewStates = new HashMap<>();
    @Nullable
    private TileScheduler tileScheduler;
    @Nullable
    private String contextFingerprint;
    private MapViewport viewport = MapViewport.EMPTY;
    private int currentDrawSpacing = -1;
    private boolean worldgenPreviewEditsEnabled = true;
    private boolean worldgenPreviewModeSwitchPending;
    private boolean worldgenEditorOpen;
    private EditorTab worldgenEditorTab = EditorTab.WORLDGEN;
    private final Set<String> editorExpandedFolders = new HashSet<>();
    @Nullable
    private String openWorldgenDocumentId;
    @Nullable
    private String selectedWorldgenFolderKey;
    private int worldgenEditorScroll;
    private int editorExplorerScroll;
    private int editorJsonHorizontalScroll;
    private boolean worldgenEditorScrollDragging;
    private boolean editorJsonHorizontalScrollDragging;
    private int worldgenEditorScrollDragOffset;
    private int editorJsonHorizontalScrollDragOffset;
    @Nullable
    private RequestFingerprint lastRequestFingerprint;
    @Nullable
    private List<WorldgenEditorState.Document> cachedTreeRowDocuments;
    @Nullable
    private Set<String> cachedTreeRowExpandedFolders;
    private List<EditorTreeRow> cachedTreeRows = List.of();

    private void saveCurrentEditorDocumentViewState() {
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

    /**
     * A document with no saved state starts at 0,0. Saved offsets are clamped again because the
     * content size may have shrunk since they were stored.
     */
    private void restoreEditorDocumentViewState(@Nullable String documentId) {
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
        // The cache is keyed on the identity of the document list and on the contents of the
        // expanded-folder set. A new list instance, or any fold or unfold, forces a rebuild.
        if (documents == cachedTreeRowDocuments && editorExpandedFolders.equals(cachedTreeRowExpandedFolders)) {
            return cachedTreeRows;
        }
        // A synthetic root with an empty key and label holds the tree. Only its descendants become
        // rows.
        EditorTreeNode root = new EditorTreeNode("", "", true, null);
        for (WorldgenEditorState.Document document : documents) {
            EditorTreeNode cursor = root;
            List<String> path = document.treePath();
            for (int i = 0; i < path.size(); i++) {
                String segment = path.get(i);
                boolean folder = i < path.size() - 1;
                // Folder keys are the kind name plus the path prefix, so folders with the same
                // name under different parents get different keys. A leaf is keyed by its document
                // id.
                String key = folder ? editorFolderKey(kind, path.subList(0, i + 1)) : document.id();
                cursor = cursor.child(key, segment, folder, folder ? null : document.id());
            }
        }
        root.sort();
        List<EditorTreeRow> rows = new ArrayList<>();
        // The root starts at depth -1, so its direct children are listed at depth 0.
        appendEditorTreeRows(root, kind, rows, -1);
        cachedTreeRowDocuments = documents;
        // A copy is taken so that later changes to editorExpandedFolders show up as a mismatch on
        // the next call. Keeping the live set would make it always equal to the cache.
        cachedTreeRowExpandedFolders = Set.copyOf(editorExpandedFolders);
        cachedTreeRows = List.copyOf(rows);
        return cachedTreeRows;
    }

    /**
     * Depth-first walk that flattens the tree into display rows, in the order set by root.sort().
     */
    private void appendEditorTreeRows(EditorTreeNode node, WorldgenEditorState.DocumentKind kind, List<EditorTreeRow> rows, int depth) {
        for (EditorTreeNode child : node.children()) {
            int rowDepth = depth + 1;
            rows.add(new EditorTreeRow(child.key(), child.label(), rowDepth, child.folder(), child.documentId()));
            // Children of a folder are listed only while its key is in the expanded set. Collapsed
            // folders hide their whole subtree.
            if (child.folder() && editorExpandedFolders.contains(child.key())) {
                appendEditorTreeRows(child, kind, rows, rowDepth);
            }
        }
    }

    private static String editorFolderKey(WorldgenEditorState.DocumentKind kind, List<String> path) {
        return kind.name() + ":" + String.join("/", path);
    }

    @Nullable
    private EditorTreeRow editorTreeRowAt(WorldgenEditorState.DocumentKind kind, double mouseX, double mouseY) {
        // Tree rows can be hit only while no document is open in this kind. While a document is
        // open, the panel shows its content instead.
        if (editorDocumentOpen(kind)) {
            return null;
        }
        int x = worldgenEditorPanelX();
        int width = worldgenEditorPanelWidth();
        int top = viewport.y() + 18;
        int bottom = worldgenEditorPanelBottom();
        if (mouseX < x || mouseX >= x + width || mouseY < top || mouseY >= bottom) {
            return null;
        }
        List<EditorTreeRow> rows = editorTreeRows(kind);
        // Rows are 12 pixels tall and start 4 pixels below the top edge, offset by the explorer
        // scroll. Example: top 118, scroll 0, mouse at 146 gives (146 - 118 - 4) / 12 = 2, the
        // third row. Points in the 4-pixel gap go to row 0 because integer division truncates
        // toward zero.
        int index = ((int) Math.floor(mouseY) - top - 4 + editorExplorerScroll) / 12;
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
        int y = viewport.y() + 18;
        Font font = Minecraft.getInstance().font;
        if (mouseY < y || mouseY >= y + 20) {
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
                // The depth of a breadcrumb row is the index of its segment in the path. The row
                // uses the same folder key as the tree, so clicking it can select or expand that
                // folder.
                return new EditorTreeRow(key, label, i, true, null);
            }
            cursorX += labelWidth;
            // The " > " separator is added only between folder labels, not after the last folder.
            // A click on a separator matches no label and returns null.
            if (i < path.size() - 2) {
                cursorX += font.width(" > ");
            }
        }
        return null;
    }

    private boolean worldgenEditorContains(double mouseX, double mouseY) {
        // While the viewport is EMPTY no layout exists, so nothing counts as inside the editor.
        if (viewport == MapViewport.EMPTY) {
            return false;
        }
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
        int x = worldgenEditorPanelX();
        int width = worldgenEditorPanelWidth();
        return mouseX >= x && mouseX < x + width && mouseY >= viewport.y() && mouseY < worldgenEditorPanelBottom();
    }

    private boolean compareToggleContains(double mouseX, double mouseY) {
        int x = compareToggleX();
        int y = compareToggleY();
        return mouseX >= x && mouseX < x + 13
                && mouseY >= y && mouseY < y + 13;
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
        return mouseX >= x && mouseX < x + 54
                && mouseY >= y && mouseY < y + 18;
    }

    private boolean editorRevertButtonContains(double mouseX, double mouseY) {
        if (!worldgenEditorOpen || !isJsonEditorTab() || !editorDocumentOpen(editorDocumentKind())) {
            return false;
        }
        int x = editorRevertButtonX();
        int y = editorActionButtonY();
        return mouseX >= x && mouseX < x + 54
                && mouseY >= y && mouseY < y + 18;
    }

    private int editorFinishButtonX() {
        return worldgenEditorPanelX() + 8;
    }

    private int editorRevertButtonX() {
        return editorFinishButtonX() + 54 + 6;
    }

    private int editorActionButtonY() {
        // The action bar is 31 pixels tall at the panel bottom, and its buttons are inset 6 pixels
        // from the bar's top.
        int actionTop = worldgenEditorPanelBottom() - 31;
        return actionTop + 6;
    }

    private int compareToggleX() {
        return centerButtonX() - 6 - 13;
    }

    private int compareToggleY() {
        return centerButtonY();
    }

    private void playEditorTabClickSound() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    /**
     * Switching between the edited and the baseline preview clears both fingerprints and the draw
     * spacing, so the next frame rebuilds its requests from scratch. Tile work still in flight is
     * cancelled.
     */
    private void toggleWorldgenPreviewComparison() {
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
        // The hit area is wider than the 5-pixel bar, 2 pixels to the left and 3 to the right, so
        // the bar is easier to grab.
        return mouseX >= x - 2 && mouseX < x + 5 + 3
                && mouseY >= y && mouseY < y + worldgenEditorScrollbarHeight();
    }

    private boolean worldgenEditorScrollbarHandleContains(double mouseY) {
        int y = worldgenEditorScrollbarHandleY();
        return mouseY >= y && mouseY < y + worldgenEditorScrollbarHandleHeight();
    }

    private void beginWorldgenEditorScrollbarDrag(double mouseY) {
        if (worldgenEditorScrollbarHandleContains(mouseY)) {
            worldgenEditorScrollDragOffset = (int) Math.round(mouseY) - worldgenEditorScrollbarHandleY();
        } else {
            // A click on the track outside the handle centres the handle on the cursor and jumps
            // there immediately. A click on the handle keeps the grab point, so the handle does
            // not snap.
            worldgenEditorScrollDragOffset = worldgenEditorScrollbarHandleHeight() / 2;
            updateWorldgenEditorScrollFromScrollbar(mouseY);
        }
        worldgenEditorScrollDragging = true;
    }

    private void updateWorldgenEditorScrollFromScrollbar(double mouseY) {
        int trackY = worldgenEditorScrollbarY();
        int trackHeight = worldgenEditorScrollbarHeight();
        int handleHeight = worldgenEditorScrollbarHandleHeight();
        // Travel is at least 1 so the division cannot be by zero when the handle fills the whole
        // track.
        int travel = Math.max(1, trackHeight - handleHeight);
        int maxScroll = worldgenEditorMaxScroll();
        int handleY = (int) Math.round(mouseY) - worldgenEditorScrollDragOffset;
        // Maps the handle's top edge from track space to scroll space. Example: travel 100, handle
        // 50 pixels below the track top, maxScroll 400 gives scroll 200. Values outside the track
        // are clamped.
        double normalized = (double) (handleY - trackY) / (double) travel;
        worldgenEditorScroll = clampWorldgenEditorScroll((int) Math.round(normalized * maxScroll));
        // Every scroll change is saved per document, so reopening the document restores this
        // position.
        saveCurrentEditorDocumentViewState();
    }

    private boolean editorJsonHorizontalScrollbarContains(double mouseX, double mouseY) {
        if (!worldgenEditorOpen || !isJsonEditorTab() || !editorDocumentOpen(editorDocumentKind())) {
            return false;
        }
        Font font = Minecraft.getInstance().font;
        if (editorJsonMaxHorizontalScroll(font) <= 0) {
            return false;
        }
        int x = editorJsonHorizontalScrollbarX();
        int y = editorJsonHorizontalScrollbarY();
        return mouseX >= x && mouseX < x + editorJsonHorizontalScrollbarWidth()
                && mouseY >= y && mouseY < y + 9;
    }

    private boolean editorJsonHorizontalScrollbarHandleContains(double mouseX) {
        Font font = Minecraft.getInstance().font;
        int x = editorJsonHorizontalScrollbarHandleX(font);
        return mouseX >= x && mouseX < x + editorJsonHorizontalScrollbarHandleWidth(font);
    }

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
        double normalized = (double) (handleX - trackX) / (double) travel;
        editorJsonHorizontalScroll = clampEditorJsonHorizontalScroll((int) Math.round(normalized * maxScroll));
        saveCurrentEditorDocumentViewState();
    }

    private int editorJsonHorizontalScrollbarX() {
        return worldgenEditorPanelX() + 34 + 4;
    }

    private int editorJsonHorizontalScrollbarY() {
        // The horizontal bar sits 9 pixels tall, directly above the action bar.
        return worldgenEditorPanelBottom() - 31 - 9;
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
        int trackWidth = editorJsonVisibleContentWidth(x, right);
        int contentWidth = Math.max(trackWidth, editorJsonContentWidth(font, lines));
        // The minimum handle width is capped at the track width, so a track narrower than 18
        // pixels is never overflowed.
        int minHandle = Math.min(18, trackWidth);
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
        return trackX + (int) Math.round((double) editorJsonHorizontalScroll / (double) maxScroll * travel);
    }

    private record EditorTreeRow(String key, String label, int depth, boolean folder, @Nullable String documentId) {
        @Nullable
        public String documentId() {
            return documentId;
        }
    }

    private int worldgenEditorScrollbarX() {
        return worldgenEditorPanelRight() - 5 - 5;
    }

    private int worldgenEditorScrollbarY() {
        return viewport.y() + 18 + 5;
    }

    private int worldgenEditorScrollbarHeight() {
        return Math.max(1, worldgenEditorVisibleHeight() - 10);
    }

    private int worldgenEditorScrollbarHandleHeight() {
        int visibleHeight = worldgenEditorVisibleHeight();
        int contentHeight = Math.max(visibleHeight, worldgenEditorContentHeight());
        int trackHeight = worldgenEditorScrollbarHeight();
        // The handle is proportional to visible height over content height, with a minimum of 18
        // pixels so it stays grabbable. contentHeight is at least visibleHeight, so the ratio is
        // never above 1.
        return Math.max(18, Math.min(trackHeight, trackHeight * visibleHeight / contentHeight));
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
        // Inverse of the drag mapping: the scroll fraction times travel gives the handle offset.
        // With nothing to scroll, the handle sits at the top of the track.
        return trackY + (int) Math.round((double) worldgenEditorScroll / (double) maxScroll * travel);
    }

    private int worldgenEditorPanelX() {
        return viewport.x() + 1;
    }

    private int worldgenEditorPanelRight() {
        return worldgenEditorPanelX() + worldgenEditorPanelWidth();
    }

    private int worldgenEditorPanelBottom() {
        return viewport.bottom() - 1;
    }

    private int worldgenEditorPanelHeight() {
        return Math.max(1, worldgenEditorPanelBottom() - viewport.y());
    }

    private int worldgenEditorPanelWidth() {
        // Each tab needs 56 pixels with no gap between tabs. The panel is never narrower than the
        // tab strip, even when the viewport is small.
        int minimumTabWidth = EditorTab.values().length * 56
                + (EditorTab.values().length - 1) * 0;
        int availableWidth = Math.max(minimumTabWidth, viewport.width() - 64);
        if (isJsonEditorTab() || worldgenEditorTab == EditorTab.BIOMES) {
            // The JSON and Biomes tabs allow a panel up to 300 pixels wide, other tabs up to 240.
            // All tabs try for at least 220 pixels, but never more than is available.
            int minimumWidth = Math.min(220, availableWidth);
            return Math.max(minimumWidth, Math.min(300, availableWidth));
        }
        int minimumWidth = Math.min(220, availableWidth);
        return Math.max(minimumWidth, Math.min(240, availableWidth));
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

    private record EditorDocumentViewState(int verticalScroll, int horizontalScroll) {
    }

    @Nullable
    private String openDocumentId(WorldgenEditorState.DocumentKind kind) {
        return openWorldgenDocumentId;
    }

    /**
     * The order matters here. The outgoing document's scroll is saved before the id changes, and
     * the incoming document's scroll is restored after. Both happen only when this kind is the one
     * shown in a JSON tab. Doing this the other way round would store the old offsets under the
     * new id.
     */
    private void setOpenDocumentId(WorldgenEditorState.DocumentKind kind, @Nullable String id) {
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
            // Any change of document ends a horizontal drag in progress, so the drag cannot carry
            // over to the new document.
            editorJsonHorizontalScrollDragging = false;
        }
    }

    private void restoreOpenEditorDocumentViewState() {
        if (isJsonEditorTab()) {
            restoreEditorDocumentViewState(openDocumentId(editorDocumentKind()));
        }
    }
}
