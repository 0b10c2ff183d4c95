// Stand-in for Minecraft's named key binding: its key can be rebound and presses are counted until consumed. Not the game's code.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private final String name;
    private InputConstants.Key key;
    private int clickCount;

    /**
     * Drops the category, which the game's mapping keeps.
     */
    public KeyMapping(String name, InputConstants.Type type, int value, Category category) {
        this.name = name;
        this.key = type.getOrCreate(value);
    }

    public String getName() {
        return this.name;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public boolean matches(InputConstants.Key key) {
        return this.key.equals(key);
    }

    /** One press recorded. */
    public void click() {
        this.clickCount++;
    }

    /** True once per recorded press. */
    public boolean consumeClick() {
        if (this.clickCount == 0) {
            return false;
        }
        this.clickCount--;
        return true;
    }

    /** A group of key bindings in the controls list. */
    public record Category(Identifier id) {
    }
}
