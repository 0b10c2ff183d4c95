// Stand-in for Minecraft's GPU device; not the game's code.
package com.mojang.blaze3d.systems;

public final class GpuDevice {
    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder();
    }
}
