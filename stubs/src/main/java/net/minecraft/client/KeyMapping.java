// Stand-in for Minecraft's named key binding; not the game's code.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private final String name;
    private final InputConstants.Key key;

    public KeyMapping(String name, InputConstants.Type type, int value, Category category) {
        this.name = name;
        this.key = type.getOrCreate(value);
    }

    public boolean matches(InputConstants.Key key) {
        return this.key.equals(key);
    }

    /** A group of key bindings in the controls list. */
    public record Category(Identifier id) {
    }
}
