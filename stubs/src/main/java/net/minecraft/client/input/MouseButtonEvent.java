// Stand-in for Minecraft's mouse button event (0 left, 1 right); not the game's code.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
