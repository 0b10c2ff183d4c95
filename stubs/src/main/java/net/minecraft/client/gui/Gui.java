// Stand-in for Minecraft's in-game GUI holder; here it keeps the open screen. Not the game's code.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

import org.jetbrains.annotations.Nullable;

public class Gui {
    @Nullable
    private Screen screen;

    @Nullable
    public Screen screen() {
        return this.screen;
    }

    public void setScreen(@Nullable Screen screen) {
        this.screen = screen;
    }
}
