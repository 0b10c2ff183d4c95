// Stand-in for Minecraft's screen: its widgets, focus, input routing and drawing. Not the game's code.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public abstract class Screen {
    private static final int KEY_ESCAPE = 256;

    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> children = new ArrayList<>();
    @Nullable
    private AbstractWidget focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Sets the screen up for a window size; runs again on every resize. */
    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        this.clearWidgets();
        this.init();
    }

    protected void init() {
    }

    public void tick() {
    }

    public void removed() {
    }

    public void onClose() {
        this.minecraft.setScreen(null);
    }

    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Fills a fixed colour here; the game's Screen draws its own background before the
        // widgets.
        graphics.fill(0, 0, this.width, this.height, 0xFF2A2A2E);
        for (AbstractWidget child : this.children) {
            child.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        this.children.add(widget);
        return widget;
    }

    protected void removeWidget(AbstractWidget widget) {
        this.children.remove(widget);
        if (this.focused == widget) {
            this.setFocused(null);
        }
    }

    protected void clearWidgets() {
        this.children.clear();
        this.setFocused(null);
    }

    public void setFocused(@Nullable AbstractWidget widget) {
        if (this.focused != null && this.focused != widget) {
            this.focused.setFocused(false);
        }
        this.focused = widget;
        if (widget != null) {
            widget.setFocused(true);
        }
    }

    /** The first widget that takes the press gets the focus; a left press starts a drag. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (AbstractWidget child : List.copyOf(this.children)) {
            if (child.mouseClicked(event, doubleClick)) {
                this.setFocused(child);
                this.dragging = event.button() == 0;
                return true;
            }
        }
        this.setFocused(null);
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        this.dragging = false;
        return this.focused != null && this.focused.mouseReleased(event);
    }

    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return this.focused != null && this.dragging && this.focused.mouseDragged(event, dragX, dragY);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each widget is offered the scroll in turn; the game's Screen passes it only to the child
        // under the mouse.
        for (AbstractWidget child : List.copyOf(this.children)) {
            if (child.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) {
                return true;
            }
        }
        return false;
    }

    /** The focused widget first; an Escape it does not take closes the screen. */
    public boolean keyPressed(KeyEvent event) {
        // Here the focused widget sees Escape first and Tab moves no focus; the game's Screen
        // checks Escape first and moves focus with Tab.
        if (this.focused != null && this.focused.keyPressed(event)) {
            return true;
        }
        if (event.key() == KEY_ESCAPE) {
            this.onClose();
            return true;
        }
        return false;
    }

    public boolean charTyped(CharacterEvent event) {
        return this.focused != null && this.focused.charTyped(event);
    }
}
