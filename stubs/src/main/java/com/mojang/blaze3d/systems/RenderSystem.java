// Stand-in for Minecraft's render system entry: hands out the one stand-in device. Not the game's code.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();

    private RenderSystem() {
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }
}
