// Stand-in for Minecraft's sound event: just its id. Not the game's code.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
}
