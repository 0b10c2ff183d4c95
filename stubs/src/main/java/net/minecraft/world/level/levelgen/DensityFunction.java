// Stand-in for Minecraft's DensityFunction (a value at each block position); not the game's code.
package net.minecraft.world.level.levelgen;

import java.util.function.UnaryOperator;

public interface DensityFunction {
    double compute(FunctionContext context);

    /** Rebuilds this function bottom-up, passing every node (children first) through the visitor. */
    DensityFunction mapAll(UnaryOperator<DensityFunction> visitor);

    interface FunctionContext {
        int blockX();

        int blockY();

        int blockZ();
    }

    record SinglePointContext(int blockX, int blockY, int blockZ) implements FunctionContext {
    }
}
