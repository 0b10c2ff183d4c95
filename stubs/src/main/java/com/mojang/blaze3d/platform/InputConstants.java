// Stand-in for Minecraft's input constants and key identities; key values are GLFW key codes. Not the game's code.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_I = 73;
    public static final int KEY_P = 80;

    private InputConstants() {
    }

    public enum Type {
        KEYSYM,
        MOUSE;

        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }

    /** One physical key or button; equal when type and value are equal. */
    public record Key(Type type, int value) {
    }
}
