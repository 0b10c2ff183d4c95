package net.draravex.seedviewer.client.screen.createworld;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.draravex.seedviewer.Config;
import net.draravex.seedviewer.client.layer.MapMode;
import net.draravex.seedviewer.client.map.MapViewport;
import net.draravex.seedviewer.client.util.ARGB;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public final class SeedPreviewWidget extends AbstractWidget implements SeedPreviewLifecycle, AutoCloseable {
    private static final Identifier WORLD_TEXTURE = Identifier.fromNamespaceAndPath("seedviewer",
            "textures/gui/world.png");
    private static final Identifier WORLD_EDITED_TEXTURE = Identifier.fromNamespaceAndPath("seedviewer",
            "textures/gui/world_edited.png");

    private final WorldgenEditorState worldgenEditor = new WorldgenEditorState();
    private MapViewport viewport = MapViewport.EMPTY;
    /**
     * The preview starts out showing edited worldgen. The toggle switches to the original.
     */
    private boolean worldgenPreviewEditsEnabled = true;
    private boolean worldgenEditorOpen;
    private EditorTab worldgenEditorTab = EditorTab.WORLDGEN;
    private final Set<String> editorExpandedFolders = new HashSet<>();
    private int worldgenEditorScroll;
    private int editorExplorerScroll;
    private int editorJsonHorizontalScroll;
    private boolean worldgenEditorScrollDragging;
    private boolean editorJsonHorizontalScrollDragging;
    private boolean settingsQualitySliderDragging;
    private boolean settingsWorkerSliderDragging;
    /**
     * The notice shows until it has been dismissed in the config.
     */
    private boolean previewNoticeVisible = !Config.worldCreationNoticeDismissed();
    private boolean biomeSearchFocused;
    private @Nullable String worldgenEditorFocusedControlId;
    private String worldgenEditorEditText = "";
    private boolean worldgenEditorEditInvalid;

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
     * startIndex is inclusive and endIndex exclusive, so size() is the number of controls in the
     * group.
     */
    private record EditorControlGroup(String name, String label, int depth, int startIndex, int endIndex, boolean leaf) {
        int size() {
            return endIndex - startIndex;
        }
    }

    private record EditorTreeRow(String key, String label, int depth, boolean folder, @Nullable String documentId) {
        @Nullable
        public String documentId() {
            return documentId;
        }
    }

    private void drawJsonLine(GuiGraphicsExtractor graphics, Font font, WorldgenEditorState.JsonLine line, int lineNumber, int x, int right, int y, int horizontalScroll) {
        // Lines without a control id are plain text. They are never focused or marked edited.
        boolean focused = line.controlId() != null && line.controlId().equals(worldgenEditorFocusedControlId);
        boolean edited = line.controlId() != null && worldgenEditor.isEdited(line.controlId());
        if (edited) {
            graphics.fill(x, y, right, y + 10, ARGB.color(80, 150, 30, 32));
            graphics.fill(x, y, x + 2, y + 10, ARGB.color(190, 230, 55, 58));
        }
        if (focused) {
            // The focus tint is drawn over the edited tint, using a redder shade when both apply.
            graphics.fill(x, y, right, y + 10, edited ? ARGB.color(130, 78, 42, 46) : ARGB.color(140, 42, 48, 54));
        }
        String lineNumberText = Integer.toString(lineNumber);
        int lineNumberColor = edited ? ARGB.color(255, 255, 105, 105) : ARGB.color(210, 132, 148, 164);
        // The line number is right-aligned in the 34 px gutter with 5 px padding.
        graphics.text(font, lineNumberText, x + 34 - font.width(lineNumberText) - 5, y + 1, lineNumberColor);

        // Content starts after the 34 px line-number gutter plus a 4 px gap.
        int contentLeft = x + 34 + 4;
        int contentRight = editorJsonContentRight(right);
        // The panel can be too narrow to hold any content. Nothing past the gutter is drawn then,
        // and the scissor is never opened.
        if (contentRight <= contentLeft) {
            return;
        }
        // The clip keeps horizontally scrolled text inside the content column. The extra pixel
        // keeps the underline at y + 10 visible. Every path after this point reaches
        // disableScissor.
        graphics.enableScissor(contentLeft, y, contentRight, y + 10 + 1);
        int textX = contentLeft - horizontalScroll;
        // Editable lines get a green prefix so they stand out from structural lines.
        int prefixColor = line.controlId() == null ? ARGB.color(235, 212, 220, 228) : ARGB.color(245, 128, 230, 146);
        graphics.text(font, line.prefix(), textX, y + 1, prefixColor);
        textX += font.width(line.prefix());
        if (!line.value().isEmpty()) {
            // A focused line shows the live edit buffer instead of the stored value.
            String value = focused ? worldgenEditorEditText : line.value();
            int valueColor = worldgenEditorEditInvalid && focused ? ARGB.color(255, 255, 105, 105) : ARGB.color(255, 212, 232, 255);
            graphics.text(font, value, textX, y + 1, valueColor);
            if (focused) {
                // The minimum width of 18 keeps the underline visible when the buffer is empty.
                drawUnderline(graphics, textX, y + 10, Math.max(18, font.width(value)), valueColor);
            }
            textX += font.width(value);
        }
        if (!line.suffix().isEmpty()) {
            graphics.text(font, line.suffix(), textX, y + 1, ARGB.color(235, 212, 220, 228));
        }
        graphics.disableScissor();
    }

    private void drawJsonHorizontalScrollbar(GuiGraphicsExtractor graphics, Font font, List<WorldgenEditorState.JsonLine> lines, int x, int y, int right) {
        int maxScroll = editorJsonMaxHorizontalScroll(font, lines, x, right);
        if (maxScroll <= 0) {
            return;
        }
        int trackX = x + 34 + 4;
        int trackY = y + 3;
        int trackWidth = editorJsonVisibleContentWidth(x, right);
        int handleWidth = editorJsonHorizontalScrollbarHandleWidth(font, lines, x, right);
        // At least 1, so a handle as wide as the track still yields a valid position instead of a
        // zero travel.
        int travel = Math.max(1, trackWidth - handleWidth);
        // The handle position is scroll as a fraction of maxScroll, spread over the free track
        // length. For example, scroll 50 of maxScroll 200 with travel 120 gives handleX = trackX +
        // 30.
        int handleX = trackX + (int) Math.round((double) editorJsonHorizontalScroll / maxScroll * travel);
        graphics.fill(trackX, trackY + 2, trackX + trackWidth, trackY + 3, ARGB.color(160, 80, 80, 80));
        graphics.fill(handleX + 1, trackY + 1, handleX + handleWidth + 1, trackY + 5, ARGB.color(155, 63, 63, 63));
        graphics.fill(handleX, trackY, handleX + handleWidth, trackY + 4, ARGB.color(230, 255, 255, 255));
    }

    private void drawJsonEditorActions(GuiGraphicsExtractor graphics, Font font, WorldgenEditorState.DocumentKind kind, int x, int y, int right, int bottom, int mouseX, int mouseY) {
        WorldgenEditorState.Document document = selectedEditorDocument(kind);
        boolean editable = document != null && document.editable();
        boolean finishEnabled = editable && worldgenEditor.hasUnappliedEdits();
        boolean revertEnabled = editable && (worldgenEditor.hasPendingEdits() || worldgenEditor.hasActiveEdits());
        int finishX = editorFinishButtonX();
        int revertX = editorRevertButtonX();
        // This vertically centres the 18 px buttons in the action bar.
        int buttonY = y + (bottom - y - 18) / 2;
        drawEditorButton(graphics, font, "Finish", finishX, buttonY, finishEnabled, editorFinishButtonContains(mouseX, mouseY));
        drawEditorButton(graphics, font, "Revert", revertX, buttonY, revertEnabled, editorRevertButtonContains(mouseX, mouseY));
    }

    private void drawEditorButton(GuiGraphicsExtractor graphics, Font font, String label, int x, int y, boolean enabled, boolean hovered) {
        int background = enabled
                ? (hovered ? ARGB.color(235, 54, 88, 112) : ARGB.color(225, 38, 70, 92))
                : ARGB.color(150, 36, 40, 44);
        int border = enabled ? ARGB.color(235, 120, 170, 205) : ARGB.color(120, 92, 98, 104);
        int text = enabled ? ARGB.color(255, 240, 246, 252) : ARGB.color(170, 150, 156, 162);
        // Buttons are a fixed 54 x 18. Hit tests elsewhere must use the same size.
        drawBorder(graphics, x, y, 54, 18, border);
        graphics.fill(x + 1, y + 1, x + 54 - 1, y + 18 - 1, background);
        graphics.text(font, label, x + (54 - font.width(label)) / 2, y + 5, text);
    }

    private void drawEditorCompareToggle(GuiGraphicsExtractor graphics, int x, int y) {
        Identifier texture = worldgenPreviewEditsEnabled ? WORLD_EDITED_TEXTURE : WORLD_TEXTURE;
        drawControlBox(graphics, x, y, 13, 13, ARGB.color(220, 22, 26, 30), ARGB.color(255, 86, 96, 106));
        int iconX = x + 1;
        int iconY = y + 1;
        // The whole 16x16 texture is drawn scaled into the 11x11 inner area of the 13 px box.
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, iconX, iconY, 0.0F, 0.0F, 11, 11, 16, 16, 16, 16);
    }

    private void drawWorldgenEditorScrollbar(GuiGraphicsExtractor graphics) {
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
        // The shadow is the handle shape offset by 1 px, drawn before the handle.
        graphics.fill(trackX + 1, handleY + 1, trackX + 5 + 1, handleY + handleHeight + 1, ARGB.color(155, 63, 63, 63));
        graphics.fill(trackX, handleY, trackX + 5, handleY + handleHeight, ARGB.color(230, 255, 255, 255));
    }

    private void drawWorldgenEditorHoverTooltip(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY) {
        // Tooltips are suppressed while the notice covers the screen, and outside the WORLDGEN
        // tree view.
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
        // A control tooltip takes precedence over the group tooltip under it.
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
        if (button == 0 && compareToggleContains(mouseX, mouseY)) {
            // A false result from commitAndClearWorldgenEditorFocus leaves the field focused. The
            // click is then consumed and nothing else happens, so an uncommitted value is never
            // dropped by clicking elsewhere. Every later check of this shape follows the same
            // rule.
            if (worldgenEditorFocusedControlId != null && !commitAndClearWorldgenEditorFocus()) {
                return true;
            }
            biomeSearchFocused = false;
            playEditorTabClickSound();
            toggleWorldgenPreviewComparison();
            markInteraction();
            return true;
        }
        if (button == 0) {
            EditorTab clickedTab = editorTabButtonAt(mouseX, mouseY);
            if (clickedTab != null) {
                if (worldgenEditorFocusedControlId != null && !commitAndClearWorldgenEditorFocus()) {
                    return true;
                }
                // The view state of the outgoing tab is saved before the tab changes, so it can be
                // restored when that tab is shown again.
                saveCurrentEditorDocumentViewState();
                // Clicking the tab that is already open closes the panel. Clicking any other tab
                // opens the panel on that tab.
                boolean closeSelectedTab = worldgenEditorOpen && worldgenEditorTab == clickedTab;
                worldgenEditorOpen = !closeSelectedTab;
                worldgenEditorTab = clickedTab;
                biomeSearchFocused = false;
                if (!closeSelectedTab && isJsonEditorTab() && editorDocumentOpen(editorDocumentKind())) {
                    restoreOpenEditorDocumentViewState();
                }
                // Content height differs per tab, so both scroll offsets are clamped to the new
                // tab's limits.
                worldgenEditorScroll = clampWorldgenEditorScroll(worldgenEditorScroll);
                editorExplorerScroll = clampEditorExplorerScroll(editorExplorerScroll);
                // Any drag in progress belonged to the previous tab's widgets and must not carry
                // over.
                worldgenEditorScrollDragging = false;
                editorJsonHorizontalScrollDragging = false;
                settingsQualitySliderDragging = false;
                settingsWorkerSliderDragging = false;
                playEditorTabClickSound();
                markInteraction();
                return true;
            }
        }
        if (worldgenEditorOpen && worldgenEditorPanelContains(mouseX, mouseY)) {
            if (button == 0 && worldgenEditorScrollbarContains(mouseX, mouseY)) {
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
                if (button == 0) {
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
                    // Left clicks anywhere in the settings panel are consumed, even when they miss
                    // every widget.
                    return true;
                }
                return true;
            }
            if (worldgenEditorTab == EditorTab.BIOMES) {
                return biomeEditorMouseClicked(mouseX, mouseY, button);
            }
            EditorControlGroup group = worldgenEditorGroupAt(mouseX, mouseY);
            if (button == 0 && group != null) {
                if (worldgenEditorFocusedControlId != null && !commitAndClearWorldgenEditorFocus()) {
                    return true;
                }
                toggleWorldgenEditorGroup(group);
                markInteraction();
                return true;
            }
            WorldgenEditorState.Control control = worldgenEditorControlAt(mouseX, mouseY);
            if (control != null) {
                if (button == 1) {
                    // Right click resets the control's value. Focus on a different control is
                    // committed first. Focus on the same control is simply cleared, which drops
                    // its edit buffer.
                    if (worldgenEditorFocusedControlId != null && !worldgenEditorFocusedControlId.equals(control.id()) && !commitAndClearWorldgenEditorFocus()) {
                        return true;
                    }
                    if (worldgenEditor.resetValue(control.id())) {
                        markWorldgenEditorChanged();
                    }
                    clearWorldgenEditorFocus();
                    return true;
                }
                if (worldgenEditorFocusedControlId != null && !worldgenEditorFocusedControlId.equals(control.id()) && !commitAndClearWorldgenEditorFocus()) {
                    return true;
                }
                if (worldgenEditorFocusedControlId != null && worldgenEditorFocusedControlId.equals(control.id())) {
                    markInteraction();
                    return true;
                }
                focusWorldgenEditorControl(control);
                markInteraction();
                return true;
            }
            // A click on empty panel space commits and unfocuses the field. Clicks inside the
            // panel are always consumed.
            if (worldgenEditorFocusedControlId != null && !commitAndClearWorldgenEditorFocus()) {
                return true;
            }
            return true;
        }
        // Clicks outside the panel drop biome search focus and return false so other widgets can
        // handle them.
        if (button == 0) {
            biomeSearchFocused = false;
        }
        return false;
    }

    private boolean jsonEditorMouseClicked(double mouseX, double mouseY, int button) {
        WorldgenEditorState.DocumentKind kind = editorDocumentKind();
        WorldgenEditorState.Document document = selectedEditorDocument(kind);
        boolean editable = document != null && document.editable();
        // In the JSON view, right click resets a control. Other buttons are consumed without
        // effect.
        if (button == 1) {
            WorldgenEditorState.Control control = jsonEditorControlAt(mouseX, mouseY);
            if (control != null) {
                if (worldgenEditor.resetValue(control.id())) {
                    markInteraction();
                }
                clearWorldgenEditorFocus();
            }
            return true;
        }
        if (button != 0) {
            return true;
        }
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
            // A breadcrumb closes the open document and returns to the explorer at that folder,
            // expanded, scrolled to the top.
            setOpenDocumentId(kind, null);
            setSelectedFolderKey(kind, breadcrumb.key());
            editorExpandedFolders.add(breadcrumb.key());
            editorExplorerScroll = 0;
            playEditorTabClickSound();
            markInteraction();
            return true;
        }
        // Finish and Revert only react when the selected document is editable, matching how the
        // buttons are drawn.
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
        // Tree rows are only hit-tested while no document is open, because the tree is not shown
        // otherwise.
        if (!editorDocumentOpen(kind)) {
            EditorTreeRow treeRow = editorTreeRowAt(kind, mouseX, mouseY);
            if (treeRow != null) {
                if (worldgenEditorFocusedControlId != null && !commitAndClearWorldgenEditorFocus()) {
                    return true;
                }
                if (treeRow.folder()) {
                    // Set.remove returns false when the key was absent, so this toggles the folder
                    // between expanded and collapsed.
                    if (!editorExpandedFolders.remove(treeRow.key())) {
                        editorExpandedFolders.add(treeRow.key());
                    }
                    setSelectedFolderKey(kind, treeRow.key());
                } else if (treeRow.documentId() != null) {
                    setSelectedDocumentId(kind, treeRow.documentId());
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
            // Clicking the already focused control keeps its edit buffer instead of refocusing it.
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
        int contentY = viewport.y() + 18 + 20;
        // These bounds have to match the area the JSON lines are drawn in, or clicks would map to
        // rows that are off screen.
        int contentBottom = worldgenEditorPanelBottom() - 31 - 9;
        if (mouseX < panelX || mouseX >= panelRight || mouseY < contentY || mouseY >= contentBottom) {
            return null;
        }
        WorldgenEditorState.DocumentKind kind = editorDocumentKind();
        WorldgenEditorState.Document document = selectedEditorDocument(kind);
        // Read-only documents expose no editable controls.
        if (document == null || !document.editable()) {
            return null;
        }
        // Rows are 10 px tall and scroll is in pixels, so the row is (pixel offset into content +
        // scroll) / 10. For example, with contentY 100, scroll 25 and mouseY 137.6, floor gives
        // 137 and (137 - 100 + 25) / 10 = 6. Flooring first keeps fractional cursor positions on
        // the row they visually sit in.
        int lineIndex = (((int) Math.floor(mouseY)) - contentY + worldgenEditorScroll) / 10;
        List<WorldgenEditorState.JsonLine> lines = worldgenEditor.jsonLines(document);
        if (lineIndex < 0 || lineIndex >= lines.size()) {
            return null;
        }
        String controlId = lines.get(lineIndex).controlId();
        return controlId == null ? null : worldgenEditor.control(controlId);
    }

    private void finishWorldgenEditorEdits() {
        if (worldgenEditorFocusedControlId != null && !commitAndClearWorldgenEditorFocus()) {
            return;
        }
        boolean changed = worldgenEditor.applyPendingEdits();
        // Finishing turns the edited preview back on when edits are active, so the applied changes
        // become visible. That switch alone counts as a change.
        if (!worldgenPreviewEditsEnabled && worldgenEditor.hasActiveEdits()) {
            worldgenPreviewEditsEnabled = true;
            changed = true;
        }
        if (changed) {
            markWorldgenEditorChanged();
        } else {
            markInteraction();
        }
    }

    private void revertWorldgenEditorEdits() {
        // This is read before revertAllEdits, which would otherwise erase the information. Only
        // active edits affect the preview, so only then is a world change signalled.
        boolean hadActiveEdits = worldgenEditor.hasActiveEdits();
        if (worldgenEditor.revertAllEdits()) {
            clearWorldgenEditorFocus();
            // Reverting active edits re-enables the edited preview and signals a world change.
            if (hadActiveEdits) {
                worldgenPreviewEditsEnabled = true;
                markWorldgenEditorChanged();
            } else {
                markInteraction();
            }
        }
    }
}
