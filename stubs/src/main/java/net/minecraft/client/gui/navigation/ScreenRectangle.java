// Stand-in for Minecraft's screen rectangle; not the game's code.
package net.minecraft.client.gui.navigation;

public record ScreenRectangle(int left, int top, int width, int height) {
}
