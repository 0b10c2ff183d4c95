// Stand-in for Minecraft's playable sound; not the game's code.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

public interface SoundInstance {
    Identifier location();
}
