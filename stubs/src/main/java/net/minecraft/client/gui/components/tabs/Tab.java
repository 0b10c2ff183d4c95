// Stand-in for Minecraft's screen tab: a title, its widgets and their layout. Not the game's code.
package net.minecraft.client.gui.components.tabs;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.network.chat.Component;

public interface Tab {
    Component getTabTitle();

    void visitChildren(Consumer<AbstractWidget> visitor);

    void doLayout(ScreenRectangle rectangle);
}
