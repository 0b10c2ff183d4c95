// Stand-in for Minecraft's tab manager: swaps the current tab's widgets in and out of the screen. Not the game's code.
package net.minecraft.client.gui.components.tabs;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;

import org.jetbrains.annotations.Nullable;

public class TabManager {
    private final Consumer<AbstractWidget> addWidget;
    private final Consumer<AbstractWidget> removeWidget;
    @Nullable
    private Tab currentTab;
    private ScreenRectangle tabArea = new ScreenRectangle(0, 0, 0, 0);

    public TabManager(Consumer<AbstractWidget> addWidget, Consumer<AbstractWidget> removeWidget) {
        this.addWidget = addWidget;
        this.removeWidget = removeWidget;
    }

    public void setTabArea(ScreenRectangle area) {
        this.tabArea = area;
        if (this.currentTab != null) {
            this.currentTab.doLayout(area);
        }
    }

    /**
     * Choosing the tab already shown removes and re-adds its widgets and plays the sound again
     * here, while Minecraft's manager ignores a repeat of the current tab.
     */
    public void setCurrentTab(Tab tab, boolean playClickSound) {
        if (this.currentTab != null) {
            this.currentTab.visitChildren(this.removeWidget);
        }
        this.currentTab = tab;
        tab.visitChildren(this.addWidget);
        tab.doLayout(this.tabArea);
        if (playClickSound) {
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        }
    }

    @Nullable
    public Tab getCurrentTab() {
        return this.currentTab;
    }
}
