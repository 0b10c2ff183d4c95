// Stand-in for Minecraft's 3-D vector; not the game's code.
package net.minecraft.world.phys;

public record Vec3(double x, double y, double z) {
}
