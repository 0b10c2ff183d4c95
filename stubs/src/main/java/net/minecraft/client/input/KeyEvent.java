// Stand-in for Minecraft's key event (GLFW key code, scan code, modifier bits); not the game's code.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
    public boolean hasShiftDown() {
        return (this.modifiers & 1) != 0;
    }
}
