// Stand-in for Minecraft's QuartPos (block <-> four-block biome cell coordinates); not the game's code.
package net.minecraft.core;

public final class QuartPos {
    private QuartPos() {
    }

    public static int fromBlock(int blockCoord) {
        return blockCoord >> 2;
    }

    public static int toBlock(int quart) {
        return quart << 2;
    }
}
