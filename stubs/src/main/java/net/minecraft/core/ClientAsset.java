// Stand-in for Minecraft's client asset ids; only the texture kind the mod reads. Not the game's code.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface ClientAsset {
    record Texture(Identifier texturePath) {
    }
}
