// Stand-in for Minecraft's render pipeline handle; the stand-in draws every pipeline the same way. Not the game's code.
package com.mojang.blaze3d.pipeline;

public final class RenderPipeline {
    private final String name;

    public RenderPipeline(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
