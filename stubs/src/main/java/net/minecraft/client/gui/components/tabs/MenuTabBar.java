// Stand-in for Minecraft's tab bar: one button per tab across the top; a click selects that tab. Not the game's code.
package net.minecraft.client.gui.components.tabs;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class MenuTabBar extends AbstractWidget {
    public static final int HEIGHT = 24;
    private static final int MAX_TAB_WIDTH = 100;

    private final TabManager tabManager;
    private final List<Tab> tabs;

    private MenuTabBar(TabManager tabManager, int width, List<Tab> tabs) {
        super(0, 0, width, HEIGHT, Component.literal("Tabs"));
        this.tabManager = tabManager;
        this.tabs = List.copyOf(tabs);
    }

    public static Builder builder(TabManager tabManager, int width) {
        return new Builder(tabManager, width);
    }

    public void selectTab(int index, boolean playClickSound) {
        this.tabManager.setCurrentTab(this.tabs.get(index), playClickSound);
    }

    /** Tabs share the bar's width equally, at most 100 px each, centred. */
    private int tabWidth() {
        return Math.min(MAX_TAB_WIDTH, (this.getWidth() - 20) / Math.max(1, this.tabs.size()));
    }

    private int tabLeft(int index) {
        return (this.getWidth() - this.tabWidth() * this.tabs.size()) / 2 + index * this.tabWidth();
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        for (int i = 0; i < this.tabs.size(); i++) {
            if (event.x() >= this.tabLeft(i) && event.x() < this.tabLeft(i) + this.tabWidth() && this.tabs.get(i) != this.tabManager.getCurrentTab()) {
                this.selectTab(i, true);
            }
        }
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.getInstance().font;
        graphics.fill(0, 0, this.getWidth(), HEIGHT, 0xFF101010);
        graphics.fill(0, HEIGHT - 1, this.getWidth(), HEIGHT, 0xFF808080);
        for (int i = 0; i < this.tabs.size(); i++) {
            int left = this.tabLeft(i);
            boolean selected = this.tabs.get(i) == this.tabManager.getCurrentTab();
            boolean hovered = mouseY >= 0 && mouseY < HEIGHT && mouseX >= left && mouseX < left + this.tabWidth();
            graphics.fill(left + 1, 2, left + this.tabWidth() - 1, HEIGHT - (selected ? 0 : 1),
                    selected ? 0xFF505050 : hovered ? 0xFF383838 : 0xFF242424);
            graphics.centeredText(font, this.tabs.get(i).getTabTitle(), left + this.tabWidth() / 2, 9,
                    selected ? 0xFFFFFFFF : 0xFFB0B0B0);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, this.getMessage());
    }

    public static class Builder {
        private final TabManager tabManager;
        private final int width;
        private final List<Tab> tabs = new ArrayList<>();

        private Builder(TabManager tabManager, int width) {
            this.tabManager = tabManager;
            this.width = width;
        }

        public Builder addTabs(Tab... tabs) {
            this.tabs.addAll(List.of(tabs));
            return this;
        }

        public MenuTabBar build() {
            return new MenuTabBar(this.tabManager, this.width, this.tabs);
        }
    }
}
