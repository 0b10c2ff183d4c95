// Stand-in for Minecraft's WorldOptions: here only the seed; not the game's code.
package net.minecraft.world.level.levelgen;

/**
 * Minecraft's also holds structure and bonus-chest flags.
 */
public record WorldOptions(long seed) {
}
