// Stand-in for Minecraft's layout element: something a layout can place. Not the game's code.
package net.minecraft.client.gui.layouts;

public interface LayoutElement {
    void setX(int x);

    void setY(int y);
}
