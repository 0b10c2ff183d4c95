// Stand-in for Minecraft's texture base class: owns one GPU texture. Not the game's code.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.textures.GpuTexture;

public abstract class AbstractTexture implements AutoCloseable {
    protected GpuTexture texture;

    public GpuTexture getTexture() {
        return this.texture;
    }

    @Override
    public void close() {
        // Minecraft closes the GPU texture, while this stub only drops the reference.
        this.texture = null;
    }
}
