// Stand-in for Minecraft's WorldPreset (a named world type and its dimensions); not the game's code.
package net.minecraft.world.level.levelgen.presets;

import net.minecraft.world.level.levelgen.WorldDimensions;

public record WorldPreset(WorldDimensions dimensions) {
}
