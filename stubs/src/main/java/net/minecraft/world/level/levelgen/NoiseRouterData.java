// Stand-in for Minecraft's NoiseRouterData: only the peaks-and-valleys fold the mod calls; not the game's code.
package net.minecraft.world.level.levelgen;

public final class NoiseRouterData {
    private NoiseRouterData() {
    }

    /** Folds weirdness -1..1 into -1..1: valleys (-1) at 0 and +-1, peaks (1) at +-0.5. */
    public static float peaksAndValleys(float weirdness) {
        // Minecraft's own fold peaks at ±2/3 instead.
        return 1.0F - 4.0F * Math.abs(Math.abs(weirdness) - 0.5F);
    }
}
