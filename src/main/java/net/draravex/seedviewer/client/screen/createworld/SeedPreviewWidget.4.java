package net.draravex.seedviewer.client.screen.createworld;
import java.util.HashSet;
import java.util.Set;
import net.draravex.seedviewer.client.layer.MapMode;
import net.draravex.seedviewer.client.layer.MapModeRegistry;
import net.draravex.seedviewer.client.map.MapViewport;
import net.draravex.seedviewer.client.tile.BiomeSample;
import net.draravex.seedviewer.client.util.ARGB;
import net.draravex.seedviewer.mixin.EditBoxAccessor;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public final class SeedPreviewWidget extends AbstractWidget implements SeedPreviewLifecycle, AutoCloseable {
    private static final Identifier LOCATION_ICON_TEXTURE = Identifier.fromNamespaceAndPath("seedviewer",
            "textures/gui/location.png");

    private final WorldgenEditorState worldgenEditor = new WorldgenEditorState();
    private final EditBox seedInput;

    private MapViewport viewport = MapViewport.EMPTY;
    private MapMode activeMode = MapModeRegistry.biomes();
    private int sampleY = snapSampleY(sampleYMax);
    private boolean ySliderDragging;
    private boolean worldgenEditorOpen;
    private EditorTab worldgenEditorTab = EditorTab.WORLDGEN;
    private final Set<String> worldgenEditorExpandedGroups = new HashSet<>();
    private int worldgenEditorScroll;

    private boolean seedInputFocused;

    private record HoverInfo(int blockX, int blockZ, @Nullable BiomeSample sample, @Nullable Integer color, @Nullable Float scalarValue) {
    }

    private record LoadingProgress(double detailWeight, double totalWeight) {
        private static final LoadingProgress EMPTY = new LoadingProgress(0.0, 0.0);

        float detailPercent() {
            return percent(detailWeight);
        }

        private float percent(double weight) {
            // With no total weight, progress reads as 0 rather than dividing by zero; otherwise
            // the ratio is clamped to [0, 1].
            if (totalWeight <= 0.0) {
                return 0.0F;
            }
            return (float) Math.max(0.0, Math.min(1.0, weight / totalWeight));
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

    private void drawYSlider(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int x = ySliderX();
        int y = ySliderY();
        int height = ySliderHeight();
        int trackX = x + 6;
        int top = y + 3;
        int bottom = y + height - 3;
        int handleY = yForSampleY(sampleY);
        boolean active = ySliderContains(mouseX, mouseY) || ySliderDragging;
        int background = active ? ARGB.color(90, 48, 54, 60) : ARGB.color(190, 20, 24, 28);
        int border = active ? ARGB.color(170, 180, 190, 198) : ARGB.color(150, 76, 84, 92);

        drawControlBox(graphics, x, y, 13, height, background, border);
        graphics.fill(trackX, top, trackX + 1, bottom, ARGB.color(255, 255, 255, 255));
        // The handle is drawn as a dark 15x7 block with a light 13x5 block on top, giving a 1 px
        // outline.
        graphics.fill(trackX - 7, handleY - 3, trackX + 8, handleY + 4, ARGB.color(190, 20, 24, 28));
        graphics.fill(trackX - 6, handleY - 2, trackX + 7, handleY + 3, ARGB.color(255, 235, 238, 242));

        String value = Integer.toString(sampleY);
        Font font = Minecraft.getInstance().font;
        // The Y value is centred over the 13 px slider and drawn 10 px above it.
        graphics.text(font, value, x + (13 - font.width(value)) / 2, y - 10, ARGB.color(255, 220, 226, 234));
    }

    private void drawCenterButton(GuiGraphicsExtractor graphics) {
        int x = centerButtonX();
        int y = centerButtonY();

        drawControlBox(graphics, x, y, 13, 13, ARGB.color(220, 22, 26, 30), ARGB.color(255, 86, 96, 106));
        drawCenterIcon(graphics, x, y);
    }

    private void drawCenterIcon(GuiGraphicsExtractor graphics, int buttonX, int buttonY) {
        int iconX = buttonX + 2;
        int iconY = buttonY + 2;

        // The 15x15 texture is drawn scaled down to 9x9, inset 2 px inside the 13 px button.
        graphics.blit(RenderPipelines.GUI_TEXTURED, LOCATION_ICON_TEXTURE, iconX, iconY, 0.0F, 0.0F, 9, 9, 15, 15, 15, 15);
    }

    private void drawHoverInfoBox(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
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
        int biomeColor = hover.color() != null ? readableColor(hover.color()) : ARGB.color(255, 75, 84, 92);
        String coordLine = xLine + "  " + zLine;
        // The box is at least 132 px wide, or the widest line plus 18 px of padding.
        int boxWidth = Math.max(132, Math.max(font.width(titleLine), Math.max(font.width(keyLine), Math.max(font.width(coordLine), Math.max(font.width(xLine), font.width(zLine))))) + 18);
        int lineCount = scalarMode ? 3 : 2;
        // Each line takes 11 px plus 12 px of padding; scalar mode shows title, X and Z lines (3),
        // biome mode shows title and a combined coordinate line (2).
        int boxHeight = 12 + lineCount * 11;
        // The box prefers the overlay's left edge but is clamped to stay 8 px inside both sides of
        // the viewport.
        int x = Math.max(viewport.x() + 8, Math.min(overlayLeftX(), viewport.right() - boxWidth - 8));
        // The box is anchored 8 px above the viewport bottom, but never moves above 8 px below its
        // top.
        int y = Math.max(viewport.y() + 8, viewport.bottom() - boxHeight - 8);
        graphics.fill(x, y, x + boxWidth, y + boxHeight, ARGB.color(220, 20, 24, 28));
        drawBorder(graphics, x, y, boxWidth, boxHeight, hover.color() != null ? biomeColor : ARGB.color(255, 75, 84, 92));

        int textY = y + 7;
        graphics.text(font, titleLine, x + 8, textY, hover.color() != null ? biomeColor : ARGB.color(255, 245, 247, 250));
        textY += 11;
        // keyLine is currently always empty, so this branch and its extra line are skipped.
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
        return sample == null ? "Not sampled" : sample.namespace() + ": " + sample.fullDisplayName();
    }

    private void drawLoadingProgress(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (viewport == MapViewport.EMPTY) {
            return;
        }
        LoadingProgress progress = currentLoadingProgress();
        int x = progressBarAreaLeft();
        int areaRight = progressBarAreaRight(x);
        int width = areaRight - x;
        // The progress bar and seed field are skipped entirely when fewer than 80 px are
        // available.
        if (width < 80) {
            return;
        }

        Font font = Minecraft.getInstance().font;
        // A zero or negative total weight shows 0% even before detailPercent is consulted.
        float completion = progress.totalWeight() <= 0.0 ? 0.0F : progress.detailPercent();
        int y = progressBarY();
        int height = 18;
        // The frame is drawn opaque white (-1) while the seed field is focused or hovered,
        // otherwise translucent white.
        int border = seedInputFocused || seedStatusContains(mouseX, mouseY)
                ? -1
                : 0x66FFFFFF;
        // Order matters: the background is drawn first, then the text, then the frame on top of
        // both.
        drawSeedProgressBackground(graphics, x, y, width, height, completion);
        drawSeedStatus(graphics, font, x, y, width);
        drawLoadingStatus(graphics, font, x, y, width, completion);
        drawBottomTabFrame(graphics, x, y, width, height, border);
    }

    private void drawSeedStatus(GuiGraphicsExtractor graphics, Font font, int x, int y, int width) {
        int textX = x + 8;
        int textY = y + (18 - font.lineHeight) / 2 + 1;
        // textRight is clamped so it never falls left of the text start when the bar is narrower
        // than the label area.
        int textRight = x + width - seedProgressLabelWidth(font) - 6;
        textRight = Math.max(textX, textRight);
        String prefix = "Seed: ";
        int color = seedInputFocused
                ? ARGB.color(255, 255, 255, 255)
                : ARGB.color(230, 220, 226, 234);
        drawShadowedString(graphics, font, prefix, textX, textY, color);
        layoutSeedInput(font, x, y, width);
        seedInput.setTextColor(color);
        drawSeedInput(graphics, font, textY, color);
    }

    private void layoutSeedInput(Font font, int x, int y, int width) {
        int valueX = x + 8 + font.width("Seed: ");
        // The seed field ends 6 px before where the "100%" label would start, so the field never
        // runs under the percentage; it is kept at least 1 px wide.
        int textRight = Math.max(valueX + 1, loadingStatusTextX(font, x, width, "100%") - 6);
        seedInput.setX(valueX);
        seedInput.setY(y + (18 - font.lineHeight) / 2 + 1);
        seedInput.setWidth(Math.max(1, textRight - valueX));
    }

    // Draws the seed edit box by hand: selection, text and a blinking cursor, always scrolled to the start.
    private void drawSeedInput(GuiGraphicsExtractor graphics, Font font, int textY, int textColor) {
        EditBoxAccessor accessor = (EditBoxAccessor) seedInput;
        // The edit box's own scroll offset is forced to zero each frame, so the selection, text
        // and cursor positions below are all measured from the first character.
        accessor.seedviewer$setDisplayPosition(0);

        int cursorPosition = seedInput.getCursorPosition();
        int highlightPosition = accessor.seedviewer$getHighlightPosition();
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

        // The cursor blinks on a one-second cycle: shown for 500 ms, hidden for 500 ms, and only
        // when nothing is selected.
        if (seedInputFocused && cursorPosition == highlightPosition && System.currentTimeMillis() / 500L % 2L == 0L) {
            int cursorX = seedInput.getX() + font.width(seedInput.getValue().substring(0, cursorPosition));
            // The cursor is clamped to the box's right edge, so text wider than the box still
            // shows the cursor, pinned at the last pixel.
            cursorX = Math.min(seedInput.getX() + seedInput.getWidth() - 1, cursorX);
            graphics.fill(cursorX, textY - 1, cursorX + 1, textY + font.lineHeight + 1, ARGB.color(235, 235, 242, 248));
        }
    }

    private void drawSeedProgressBackground(GuiGraphicsExtractor graphics, int x, int y, int width, int height, float completion) {
        int innerLeft = x + 2;
        int innerRight = x + width - 2;
        int innerTop = y + 1;
        int innerBottom = y + height - 2;
        // Completion is clamped to [0, 1] before scaling; e.g. a 200 px inner width at 0.25 gives
        // a 50 px dark fill.
        int fillWidth = Math.round(Math.max(0, innerRight - innerLeft) * Math.max(0.0F, Math.min(1.0F, completion)));

        graphics.fill(innerLeft, innerTop, innerRight, innerBottom, 0x66000000);
        if (fillWidth > 0) {
            // The filled part is clamped to the inner right edge, so it never paints over the
            // frame.
            graphics.fill(innerLeft, innerTop, Math.min(innerRight, innerLeft + fillWidth), innerBottom, 0xE6000000);
        }
    }

    private void drawLoadingStatus(GuiGraphicsExtractor graphics, Font font, int x, int y, int width, float completion) {
        String label = percent(completion) + "%";
        int textX = loadingStatusTextX(font, x, width, label);
        int textY = y + (18 - font.lineHeight) / 2 + 1;
        drawShadowedString(graphics, font, label, textX, textY, ARGB.color(235, 225, 234, 242));
    }

    private int loadingStatusTextX(Font font, int x, int width, String label) {
        int labelWidth = seedProgressLabelWidth(font);
        int labelLeft = Math.max(x, x + width - labelWidth);
        int centeredTextX = labelLeft + (x + width - labelLeft - font.width(label)) / 2;
        // The label sits centred in the right-hand label area, nudged 6 px right, but never closer
        // than 6 px to the bar's right end.
        return Math.min(x + width - font.width(label) - 6, centeredTextX + 6);
    }

    private int seedProgressLabelWidth(Font font) {
        // The label area is at least 54 px, or the width of "100%" plus 16 px padding if that is
        // wider.
        return Math.max(54, font.width("100%") + 16);
    }

    private void drawStatus(GuiGraphicsExtractor graphics, String message) {
        Font font = Minecraft.getInstance().font;
        // With no viewport yet, the status text is placed relative to the widget itself instead.
        int x = viewport == MapViewport.EMPTY ? getX() + 14 : viewport.x() + 14;
        int y = viewport == MapViewport.EMPTY ? getY() + 14 : viewport.y() + 14;
        graphics.text(font, message, x, y, ARGB.color(255, 255, 220, 170));
    }

    private void drawControlBox(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int background, int border) {
        graphics.fill(x, y, x + width, y + height, background);
        drawBorder(graphics, x, y, width, height, border);
    }

    private void drawBorder(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int border) {
        graphics.fill(x, y, x + width, y + 1, border);
        graphics.fill(x, y + height - 1, x + width, y + height, border);
        graphics.fill(x, y, x + 1, y + height, border);
        graphics.fill(x + width - 1, y, x + width, y + height, border);
    }

    private void drawShadowedString(GuiGraphicsExtractor graphics, Font font, String text, int x, int y, int color) {
        graphics.text(font, text, x, y, color);
    }

    private void drawUnderline(GuiGraphicsExtractor graphics, int x, int y, int width, int color) {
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
        // The tab buttons are drawn even when the panel is closed, so the editor can be reopened
        // from them.
        if (!worldgenEditorOpen) {
            return;
        }

        int width = worldgenEditorPanelWidth();
        // The scroll offset is clamped before any content is drawn, so a shrunken list cannot
        // leave the view scrolled past its end.
        clampWorldgenEditorScrollInPlace();
        int contentTop = y + 18;
        int contentBottom = worldgenEditorPanelBottom();

        // JSON document tabs draw their own content and return early; the scrollbar appears there
        // only when a document is open.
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
                ? contentBottom - 31
                : contentBottom;
        if (worldgenEditorTab == EditorTab.BIOMES) {
            graphics.fill(x, listBottom - 1, x + width, listBottom, ARGB.color(210, 62, 68, 74));
            drawBiomeResetActionBar(graphics, font, x, listBottom, x + width, contentBottom, mouseX, mouseY);
        }
        // The scissor is set to the list area only, so rows scrolled above the top or into the
        // action bar are clipped.
        graphics.enableScissor(x, contentTop, x + width, listBottom);
        // Contents are drawn shifted up by the scroll offset; the hover tooltip is drawn
        // afterwards, outside the scissor, so it is not clipped.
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
            // A tab is shown as selected only while the panel is open.
            boolean selected = worldgenEditorOpen && tab == worldgenEditorTab;
            boolean highlighted = editorTabButtonContains(tab, mouseX, mouseY, tabWidth);
            drawEditorTabBackground(graphics, tabX, tabY, tabWidth, selected, highlighted);
            int labelX = tabX + (tabWidth - font.width(label)) / 2;
            int labelY = tabY + (18 - font.lineHeight) / 2 + 1;
            int color = selected ? ARGB.color(255, 255, 255, 255) : ARGB.color(220, 218, 222, 226);
            drawShadowedString(graphics, font, label, labelX, labelY, color);
            if (selected) {
                // The underline follows the label width but is kept 2 px inside each side of the
                // tab.
                int underlineWidth = Math.min(font.width(label), tabWidth - 4);
                int underlineX = tabX + (tabWidth - underlineWidth) / 2;
                graphics.fill(underlineX, tabY + 18 - 2, underlineX + underlineWidth, tabY + 18 - 1, ARGB.color(255, 255, 255, 255));
            }
        }
    }

    private void drawEditorTabBackground(GuiGraphicsExtractor graphics, int x, int y, int width, boolean selected, boolean highlighted) {
        if (!selected) {
            graphics.fill(x + 2, y + 1, x + width - 2, y + 18 - 2, highlighted ? 0xEF000000 : 0xE6000000);
        }
        int border = selected || highlighted ? -1 : 0x66FFFFFF;
        drawBottomTabFrame(graphics, x, y, width, 18, border);
    }

    /**
     * The frame has no top edge: a dark shadow runs along both sides and the bottom, and the
     * border colour is drawn 1 px inside it.
     */
    private void drawBottomTabFrame(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int border) {
        int top = y + 1;
        int bottom = y + height;
        int borderBottom = bottom - 2;
        int shadowBottom = bottom - 1;

        graphics.fill(x, top, x + 1, shadowBottom, 0xBF000000);
        graphics.fill(x + width - 1, top, x + width, shadowBottom, 0xBF000000);
        graphics.fill(x, shadowBottom, x + width, bottom, 0xBF000000);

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
        switch (worldgenEditorTab) {
            case WORLDGEN -> drawWorldgenEditorControls(graphics, font, panelX, y, panelWidth);
            case BIOMES -> drawBiomeSelectionList(graphics, font, panelX, y, panelWidth, mouseX, mouseY);
            case VIEWS -> drawWorldgenEditorViews(graphics, font, panelX, y, panelWidth, mouseX, mouseY);
        }
    }

    private void drawWorldgenEditorControls(GuiGraphicsExtractor graphics, Font font, int panelX, int y, int panelWidth) {
        int contentX = panelX + 12;
        // 24 px covers the left and right margins; the two 5 px terms reserve more room on the
        // right, likely for the scrollbar.
        int contentWidth = panelWidth - 24 - 5 - 5;
        int rowY = y + 8;
        // When no controls are available, a message is shown instead of the group list.
        if (!worldgenEditor.hasControls()) {
            drawShadowedString(graphics, font, "Noise settings unavailable", contentX, rowY + 8, ARGB.color(225, 225, 225, 225));
            return;
        }

        for (EditorControlGroup group : worldgenEditorGroups()) {
            if (!worldgenEditorGroupVisible(group)) {
                continue;
            }
            boolean expanded = worldgenEditorExpandedGroups.contains(group.name());
            drawWorldgenEditorGroupHeader(graphics, font, group, expanded, contentX, rowY, contentWidth);
            // Each group header takes 17 px and each control row 23 px; these heights must match
            // any hit-testing and scroll-extent code that uses the same layout.
            rowY += 17;
            // Only expanded leaf groups list their controls.
            if (!group.leaf() || !expanded) {
                continue;
            }
            for (int index = group.startIndex(); index < group.endIndex(); index++) {
                // Controls are indented 10 px per depth level plus a base of 10 px; e.g. depth 2
                // gives a 30 px indent.
                int controlIndent = group.depth() * 10 + 10;
                drawWorldgenEditorControl(graphics, font, worldgenEditor.controls().get(index), contentX + controlIndent, rowY, contentWidth - controlIndent);
                rowY += 23;
            }
        }
    }

    /**
     * A group covers controls from startIndex (inclusive) to endIndex (exclusive) in the editor's
     * control list; size() is their count.
     */
    private record EditorControlGroup(
            String name,
            String label,
            int depth,
            int startIndex,
            int endIndex,
            boolean leaf
    ) {
        int size() {
            return endIndex - startIndex;
        }
    }

}
