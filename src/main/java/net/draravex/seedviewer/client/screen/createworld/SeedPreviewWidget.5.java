package net.draravex.seedviewer.client.screen.createworld;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.draravex.seedviewer.Config;
import net.draravex.seedviewer.client.layer.MapMode;
import net.draravex.seedviewer.client.layer.MapModeRegistry;
import net.draravex.seedviewer.client.map.MapViewport;
import net.draravex.seedviewer.client.model.BiomeCatalog;
import net.draravex.seedviewer.client.tile.PreviewQuality;
import net.draravex.seedviewer.client.util.ARGB;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * Preview widget on the world-creation screen: draws the worldgen editor groups and controls, the
 * views and settings rows, the biome selection list with its search box, and a JSON explorer and
 * document view. All per-frame state (scroll offsets, focus, slider drags, selected biomes) lives
 * in these fields.
 */
public final class SeedPreviewWidget extends AbstractWidget implements SeedPreviewLifecycle, AutoCloseable {
    private static final Identifier PREVIEW_ICON_TEXTURE = Identifier.fromNamespaceAndPath("seedviewer",
            "textures/gui/preview.png");
    private static final Identifier CPU_ICON_TEXTURE = Identifier.fromNamespaceAndPath("seedviewer",
            "textures/gui/cpu.png");
    private final WorldgenEditorState worldgenEditor = new WorldgenEditorState();
    private final Set<String> selectedBiomeIds = new HashSet<>();
    private String biomeSearchQuery = "";
    @Nullable
    private WorldCreationPreviewContext previewContext;
    private MapViewport viewport = MapViewport.EMPTY;
    private MapMode activeMode = MapModeRegistry.biomes();
    private long modeMessageUntil;
    private String modeMessage = "";
    private PreviewQuality previewQuality = PreviewQuality.configured();
    private int previewWorkerLimit = Config.defaultCpuThreads();
    private final Set<String> editorExpandedFolders = new HashSet<>();
    private int worldgenEditorScroll;
    private int editorExplorerScroll;
    private int editorJsonHorizontalScroll;
    private boolean settingsQualitySliderDragging;
    private boolean settingsWorkerSliderDragging;
    private boolean biomeSearchFocused;
    @Nullable
    private String worldgenEditorFocusedControlId;
    private String worldgenEditorEditText = "";
    private boolean worldgenEditorEditInvalid;

    private void drawWorldgenEditorGroupHeader(GuiGraphicsExtractor graphics, Font font, EditorControlGroup group,
            boolean expanded, int x, int y, int width) {
        int edited = activeWorldgenEditCount(group);
        String indicator = expanded ? "- " : "+ ";
        // Each nesting level shifts the header 10 pixels right, and the label width subtracts the
        // same indent so deep groups still fit, never below 40 pixels.
        int indent = group.depth() * 10;
        String label = shorten(font, indicator + group.label(), Math.max(40, width - indent - 4));
        int color = edited > 0 ? ARGB.color(255, 255, 255, 255) : ARGB.color(235, 230, 232, 235);
        drawShadowedString(graphics, font, label, x + indent, y + 5, color);
        // An underline marks a group that is open or holds edits, so changes stay visible while it
        // is collapsed.
        if (expanded || edited > 0) {
            drawUnderline(graphics, x + indent, y + 17 - 1, width - indent, ARGB.color(210, 255, 255, 255));
        }
    }

    private void drawWorldgenEditorControl(GuiGraphicsExtractor graphics, Font font,
            WorldgenEditorState.Control control, int x, int y, int width) {
        // Equality is called on the control id, so a null focused id simply means no control is
        // focused.
        boolean focused = control.id().equals(worldgenEditorFocusedControlId);
        int valueBoxX = x + width - 84;
        String label = shorten(font, control.label(), Math.max(32, valueBoxX - x - 8));
        // While a control is focused its in-progress edit text is shown instead of the stored
        // value, so typed text that does not parse is still visible.
        String value = focused ? worldgenEditorEditText : worldgenEditor.valueText(control);
        drawShadowedString(graphics, font, label, x, y + 6, ARGB.color(255, 255, 255, 255));
        String shortenedValue = shorten(font, value, 76);
        // Right-aligns the value inside the 84-pixel box with a 4-pixel inset; shortening to 76
        // first keeps a long value from spilling left past the box.
        int valueX = valueBoxX + 84 - font.width(shortenedValue) - 4;
        int valueY = y + 6;
        // The invalid flag is not tied to a control, so it tints whichever value is drawn; only
        // the focused control shows edit text, so it is meant to go with that one.
        int valueColor = worldgenEditorEditInvalid ? ARGB.color(255, 255, 105, 105) : ARGB.color(255, 255, 255, 255);
        drawShadowedString(graphics, font, shortenedValue, valueX, valueY, valueColor);
        if (focused) {
            drawUnderline(graphics, valueBoxX, valueY + 12, 84,
                    worldgenEditorEditInvalid ? ARGB.color(255, 255, 105, 105) : ARGB.color(255, 255, 255, 255));
        }
    }

    private void drawWorldgenEditorViews(GuiGraphicsExtractor graphics, Font font, int panelX, int y, int panelWidth,
            int mouseX, int mouseY) {
        List<MapMode> modes = settingsModes();
        int rowY = settingsViewsRowY(y);
        int labelX = panelX + 7;
        // Label width leaves room for the panel insets; the 16 + 5 + 5 pixels are subtracted from
        // the panel width.
        int labelWidth = panelWidth - 16 - 5 - 5;
        drawShadowedString(graphics, font, "Views", labelX, y + 5, ARGB.color(235, 210, 214, 218));
        for (MapMode mode : modes) {
            // Selection is compared by id rather than by instance, so a mode looked up again from
            // the registry still matches.
            boolean selected = mode.id().equals(activeMode.id());
            boolean selectable = modeSelectable(mode);
            boolean hovered = mouseX >= panelX && mouseX < panelX + panelWidth && mouseY >= rowY && mouseY < rowY + 12;
            if (selected || hovered) {
                graphics.fill(panelX + 1, rowY, panelX + panelWidth - 1, rowY + 12,
                        selected ? ARGB.color(210, 28, 54, 66) : ARGB.color(90, 48, 54, 60));
            }
            String label = shorten(font, mode.displayName(), Math.max(24, labelWidth));
            int color = selectable ? ARGB.color(255, 255, 255, 255) : ARGB.color(170, 190, 194, 198);
            drawShadowedString(graphics, font, label, labelX, rowY + 2, color);
            // Rows are 12 pixels tall; after the loop rowY points just below the last mode, where
            // the timed message goes.
            rowY += 12;
        }
        // The mode message shows only until its expiry time in wall-clock milliseconds and only
        // when non-empty.
        if (System.currentTimeMillis() < modeMessageUntil && !modeMessage.isEmpty()) {
            drawShadowedString(graphics, font, shorten(font, modeMessage, Math.max(24, labelWidth)), labelX, rowY + 4,
                    ARGB.color(230, 255, 255, 255));
        }
        int qualityY = settingsQualityHeadingY(y);
        drawSettingsQualityRow(graphics, font, panelX, qualityY, panelWidth, mouseX, mouseY);
        int workerY = settingsWorkerHeadingY(y);
        drawSettingsWorkerRow(graphics, font, panelX, workerY, panelWidth, mouseX, mouseY);
    }

    private void drawSettingsQualityRow(GuiGraphicsExtractor graphics, Font font, int panelX, int y, int panelWidth,
            int mouseX, int mouseY) {
        // The row stays in its active (slider) layout while dragging even if the mouse leaves it,
        // so the knob does not vanish mid-drag.
        boolean active = settingsQualityRowContains(mouseX, mouseY) || settingsQualitySliderDragging;
        if (active) {
            graphics.fill(panelX + 1, y, panelX + panelWidth - 1, y + 24, ARGB.color(90, 48, 54, 60));
        }
        int iconX = panelX + 7;
        // Centres the 11-pixel icon in the 24-pixel row: (24 - 11) / 2 = 6, then one pixel up, so
        // 5 below the row top.
        int iconY = y + (24 - 11) / 2 - 1;
        graphics.blit(RenderPipelines.GUI_TEXTURED, PREVIEW_ICON_TEXTURE, iconX, iconY, 0.0F, 0.0F, 11,
                11, 11, 11, 11, 11);
        String value = previewQuality.displayName();
        int rowRight = settingsQualityTrackRight(panelX, panelWidth);
        int valueX;
        if (active) {
            int trackWidth = settingsQualityTrackWidth(panelWidth);
            int trackX = rowRight - trackWidth;
            int trackY = y + 24 / 2;
            // With the slider shown, the value text moves left of the track with an 8-pixel gap;
            // otherwise it is right-aligned to the track's right edge.
            valueX = trackX - 8 - font.width(value);
            graphics.fill(trackX, trackY, rowRight, trackY + 1, ARGB.color(255, 255, 255, 255));
            // The knob position comes from the enum ordinal, so reordering PreviewQuality
            // constants moves the stops.
            int knobX = settingsQualitySliderStopX(trackX, trackWidth, previewQuality.ordinal());
            // A dark 7x15 rectangle is drawn first and a white 5x13 one over it, leaving a
            // one-pixel outline around the knob.
            graphics.fill(knobX - 3, trackY - 7, knobX + 4, trackY + 8, ARGB.color(190, 20, 24, 28));
            graphics.fill(knobX - 2, trackY - 6, knobX + 3, trackY + 7, ARGB.color(255, 255, 255, 255));
        } else {
            valueX = rowRight - font.width(value);
        }
        int textY = y + (24 - font.lineHeight) / 2;
        int labelX = iconX + 11 + 5;
        // The label gets whatever space is left before the value, minus an 8-pixel gap, never
        // below 10 pixels.
        String label = shorten(font, "Preview Quality", Math.max(10, valueX - labelX - 8));
        drawShadowedString(graphics, font, label, labelX, textY, ARGB.color(255, 242, 246, 250));
        drawShadowedString(graphics, font, value, valueX, textY, ARGB.color(255, 255, 255, 255));
    }

    private void drawSettingsWorkerRow(GuiGraphicsExtractor graphics, Font font, int panelX, int y, int panelWidth,
            int mouseX, int mouseY) {
        boolean active = settingsWorkerRowContains(mouseX, mouseY) || settingsWorkerSliderDragging;
        if (active) {
            graphics.fill(panelX + 1, y, panelX + panelWidth - 1, y + 24, ARGB.color(90, 48, 54, 60));
        }
        int iconX = panelX + 7;
        int iconY = y + (24 - 11) / 2 - 1;
        graphics.blit(RenderPipelines.GUI_TEXTURED, CPU_ICON_TEXTURE, iconX, iconY, 0.0F, 0.0F, 11,
                11, 11, 11, 11, 11);
        String value = Integer.toString(previewWorkerLimit);
        int rowRight = settingsWorkerTrackRight(panelX, panelWidth);
        int valueX;
        if (active) {
            int trackWidth = settingsWorkerTrackWidth(panelWidth);
            int trackX = rowRight - trackWidth;
            int trackY = y + 24 / 2;
            valueX = trackX - 8 - font.width(value);
            graphics.fill(trackX, trackY, rowRight, trackY + 1, ARGB.color(255, 255, 255, 255));
            // Unlike the quality row, the knob uses the thread count itself rather than an
            // ordinal.
            int knobX = settingsWorkerSliderStopX(trackX, trackWidth, previewWorkerLimit);
            graphics.fill(knobX - 3, trackY - 7, knobX + 4, trackY + 8, ARGB.color(190, 20, 24, 28));
            graphics.fill(knobX - 2, trackY - 6, knobX + 3, trackY + 7, ARGB.color(255, 255, 255, 255));
        } else {
            valueX = rowRight - font.width(value);
        }
        int textY = y + (24 - font.lineHeight) / 2;
        int labelX = iconX + 11 + 5;
        String label = shorten(font, "CPU Threads", Math.max(10, valueX - labelX - 8));
        drawShadowedString(graphics, font, label, labelX, textY, ARGB.color(255, 242, 246, 250));
        drawShadowedString(graphics, font, value, valueX, textY, ARGB.color(255, 255, 255, 255));
    }

    private void drawBiomeSelectionList(GuiGraphicsExtractor graphics, Font font, int panelX, int y, int panelWidth,
            int mouseX, int mouseY) {
        int contentX = panelX + 10;
        int contentWidth = biomeContentWidth(panelWidth);
        // With no preview context an empty catalog is used, so both sections render with "None".
        BiomeCatalog catalog = previewContext == null ? BiomeCatalog.EMPTY : previewContext.biomeCatalog();
        List<BiomeCatalog.Entry> generated = filteredBiomes(catalog.generated());
        List<BiomeCatalog.Entry> unableToGenerate = filteredBiomes(catalog.unableToGenerate());
        int rowY = y + 8;
        rowY = drawBiomeSection(graphics, font, "Biomes", generated, true, contentX, rowY, contentWidth, panelX,
                panelWidth, mouseX, mouseY);
        // A 7-pixel gap separates the generated section from the unable-to-generate one, which
        // starts where the first ended.
        rowY += 7;
        drawBiomeSection(graphics, font, "Unable to Generate", unableToGenerate, false, contentX, rowY, contentWidth,
                panelX, panelWidth, mouseX, mouseY);
    }

    private int drawBiomeSection(GuiGraphicsExtractor graphics, Font font, String title,
            List<BiomeCatalog.Entry> entries, boolean selectable, int contentX, int y, int contentWidth, int panelX,
            int panelWidth, int mouseX, int mouseY) {
        String heading = title + " (" + entries.size() + ")";
        drawShadowedString(graphics, font, heading, contentX, y + 4, ARGB.color(235, 210, 214, 218));
        int rowY = y + 17;
        if (entries.isEmpty()) {
            drawShadowedString(graphics, font, "None", contentX, rowY + 3, ARGB.color(180, 176, 188, 202));
            // An empty section still takes one 16-pixel row for the "None" text.
            return rowY + 16;
        }
        for (BiomeCatalog.Entry entry : entries) {
            // Only rows inside the visible band are drawn, from 18 pixels below the viewport top
            // to 31 pixels above the panel bottom, which leaves room for the action bar. rowY
            // still advances for every entry, so section heights stay the same.
            if (rowY + 16 >= viewport.y() + 18 && rowY < worldgenEditorPanelBottom() - 31) {
                drawBiomeRow(graphics, font, entry, selectable, contentX, rowY, contentWidth, panelX, panelWidth,
                        mouseX, mouseY);
            }
            rowY += 16;
        }
        return rowY;
    }

    private void drawBiomeRow(GuiGraphicsExtractor graphics, Font font, BiomeCatalog.Entry entry, boolean selectable,
            int contentX, int y, int contentWidth, int panelX, int panelWidth, int mouseX, int mouseY) {
        boolean selected = selectedBiomeIds.contains(entry.id());
        // Rows in the unable-to-generate section never show hover, since they cannot be selected.
        boolean hovered = selectable && mouseX >= panelX && mouseX < panelX + panelWidth && mouseY >= y
                && mouseY < y + 16;
        int fill = biomeRowFill(entry.color(), selected, hovered, selectable);
        // A selected row's border blends a fixed blue-grey with the biome colour at a 0.45 weight,
        // so each biome keeps a tint.
        int border = selected ? blendOpaque(ARGB.color(255, 160, 182, 204), entry.color(), 0.45F)
                : hovered ? ARGB.color(170, 180, 190, 198) : ARGB.color(70, 92, 98, 104);
        drawBorder(graphics, contentX, y + 1, contentWidth, 14, border);
        graphics.fill(contentX + 1, y + 2, contentX + contentWidth - 1, y + 16 - 2, fill);
        if (selected) {
            // A selected row gets a 2-pixel accent bar in a readable version of the biome colour.
            graphics.fill(contentX + 2, y + 3, contentX + 4, y + 16 - 3, readableColor(entry.color()));
        }
        String label = shorten(font, entry.displayName(), Math.max(24, contentWidth - 10));
        int text = selectable ? ARGB.color(255, 242, 246, 250) : ARGB.color(150, 174, 180, 186);
        drawShadowedString(graphics, font, label, contentX + 7, y + 4, text);
    }

    private void drawBiomeResetActionBar(GuiGraphicsExtractor graphics, Font font, int x, int y, int right, int bottom,
            int mouseX, int mouseY) {
        graphics.fill(x, y, right, bottom, ARGB.color(235, 18, 20, 22));
        drawEditorButton(graphics, font, "Reset", x + 8, y + (bottom - y - 18) / 2,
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
        // An empty query shows a greyed "Search" placeholder, and the caret sits at the text start
        // rather than after the placeholder.
        String value = empty ? "Search" : biomeSearchQuery;
        String label = shorten(font, value, Math.max(0, width - 12));
        int text = empty ? ARGB.color(170, 150, 156, 162) : ARGB.color(255, 240, 246, 252);
        int textX = x + 6;
        int textY = y + 5;
        graphics.text(font, label, textX, textY, text);
        // Blinking caret, toggled every 500 ms
        if (biomeSearchFocused && System.currentTimeMillis() / 500L % 2L == 0L) {
            // The caret is clamped 5 pixels inside the right edge so a long query does not push it
            // past the box.
            int cursorX = empty ? textX : Math.min(x + width - 5, textX + font.width(label));
            graphics.fill(cursorX, y + 4, cursorX + 1, y + 18 - 4, ARGB.color(255, 240, 246, 252));
        }
    }

    private void drawJsonDocumentEditor(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY, int panelX,
            int contentTop, int panelWidth, int contentBottom) {
        WorldgenEditorState.DocumentKind kind = editorDocumentKind();
        // The result is discarded here; the call is made before the open check, and
        // drawSelectedJsonDocument calls it again to get the document.
        selectedEditorDocument(kind);
        boolean documentOpen = editorDocumentOpen(kind);
        // The bottom 31 pixels hold the action bar; the code area ends one pixel above a divider
        // line.
        int actionTop = contentBottom - 31;
        // With no document open, the whole content area becomes the file explorer and no action
        // bar is drawn.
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
        int contentHeight = rows.size() * 12 + 8;
        // The scroll is clamped against the current row count every frame, so it stays in range
        // when folders collapse or the tree shrinks. Content height is 12 pixels per row plus 8 of
        // padding.
        editorExplorerScroll = clampEditorExplorerScroll(editorExplorerScroll, contentHeight, bottom - y);
        int rowY = y + 4 - editorExplorerScroll;
        // The scissor clips rows that are only partly visible at the top or bottom; it is cleared
        // before returning.
        graphics.enableScissor(x, y, x + width, bottom);
        for (EditorTreeRow row : rows) {
            if (rowY + 12 >= y && rowY < bottom) {
                // Folders are matched by key and documents by document id, since a file row's key
                // is not what marks it selected.
                boolean selected = row.folder() ? Objects.equals(selectedFolderKey(kind), row.key())
                        : Objects.equals(selectedDocumentId(kind), row.documentId());
                boolean hovered = mouseX >= x && mouseX < x + width && mouseY >= rowY && mouseY < rowY + 12;
                // Only documents carry an edit count; a folder is never tinted as edited.
                boolean edited = !row.folder() && editorDocumentEditCount(row.documentId()) > 0;
                if (selected) {
                    graphics.fill(x + 1, rowY, x + width - 1, rowY + 12, ARGB.color(210, 28, 54, 66));
                } else if (edited) {
                    graphics.fill(x + 1, rowY, x + width - 1, rowY + 12,
                            hovered ? ARGB.color(115, 126, 38, 42) : ARGB.color(80, 150, 30, 32));
                } else if (hovered) {
                    graphics.fill(x + 1, rowY, x + width - 1, rowY + 12, ARGB.color(90, 48, 54, 60));
                }
                int indent = x + 5 + row.depth() * 9;
                // Folder rows show "v " when expanded and "> " when collapsed; document rows are
                // prefixed "{} ".
                String prefix = row.folder() ? editorExpandedFolders.contains(row.key()) ? "v " : "> " : "{} ";
                int labelWidth = Math.max(24, x + width - indent - 4);
                String label = shorten(font, prefix + row.label(), labelWidth);
                int color = row.folder() ? ARGB.color(245, 224, 226, 230) : ARGB.color(235, 202, 214, 226);
                drawShadowedString(graphics, font, label, indent, rowY + 2, color);
            }
            rowY += 12;
        }
        graphics.disableScissor();
    }

    private void drawSelectedJsonDocument(GuiGraphicsExtractor graphics, Font font,
            WorldgenEditorState.DocumentKind kind, int x, int y, int right, int bottom, int mouseX, int mouseY) {
        WorldgenEditorState.Document document = selectedEditorDocument(kind);
        // A null document means the kind has no documents, so a placeholder is drawn in place of
        // the code view.
        if (document == null) {
            drawShadowedString(graphics, font, "No JSON documents found", x + 10, y + 10,
                    ARGB.color(220, 230, 232, 235));
            return;
        }
        String breadcrumb = shorten(font, document.breadcrumb(), Math.max(24, right - x - 16));
        drawShadowedString(graphics, font, breadcrumb, x + 8, y + 6, ARGB.color(235, 176, 188, 202));
        int codeTop = y + 20;
        List<WorldgenEditorState.JsonLine> lines = worldgenEditor.jsonLines(document);
        editorJsonHorizontalScroll = clampEditorJsonHorizontalScroll(editorJsonHorizontalScroll, font, lines, x, right);
        // The bottom 9 pixels are kept for the horizontal scrollbar, but never above the code top
        // when the area is very short.
        int scrollbarTop = Math.max(codeTop, bottom - 9);
        graphics.enableScissor(x, codeTop, right, scrollbarTop);
        int lineY = codeTop - worldgenEditorScroll;
        for (int i = 0; i < lines.size(); i++) {
            WorldgenEditorState.JsonLine line = lines.get(i);
            if (lineY + 10 >= codeTop && lineY < scrollbarTop) {
                // Line numbers are 1-based, so the index is incremented.
                drawJsonLine(graphics, font, line, i + 1, x, right, lineY, editorJsonHorizontalScroll);
            }
            lineY += 10;
        }
        graphics.disableScissor();
        drawJsonHorizontalScrollbar(graphics, font, lines, x, scrollbarTop, right);
    }

    /**
     * One row of the JSON explorer tree. Folder rows carry a key and no document id; document rows
     * carry the id that selection and edit counts are looked up by.
     */
    private record EditorTreeRow(String key, String label, int depth, boolean folder, @Nullable String documentId) {
        @Nullable
        public String documentId() {
            return documentId;
        }
    }

    /**
     * A group of editor controls covering indices from startIndex (inclusive) to endIndex
     * (exclusive), nested by depth.
     */
    private record EditorControlGroup(String name, String label, int depth, int startIndex, int endIndex, boolean leaf) {
        int size() {
            // Count of controls in the half-open range, e.g. start 3 and end 7 give 4.
            return endIndex - startIndex;
        }
    }
}
