// Stand-in for Minecraft's CPU-backed texture: a NativeImage uploaded into a GPU texture. Not the game's code.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;

import org.jetbrains.annotations.Nullable;

public class DynamicTexture extends AbstractTexture {
    private final String label;
    @Nullable
    private NativeImage pixels;

    public DynamicTexture(String label, int width, int height, boolean zero) {
        this.label = label;
        this.pixels = new NativeImage(width, height, zero);
        this.texture = new GpuTexture(width, height);
    }

    @Nullable
    public NativeImage getPixels() {
        return this.pixels;
    }

    public void upload() {
        if (this.pixels != null && this.texture != null) {
            RenderSystem.getDevice().createCommandEncoder().writeToTexture(this.texture, this.pixels, 0, 0, 0, 0);
        }
    }

    @Override
    public void close() {
        // Only drops the image; the game's DynamicTexture closes the NativeImage to free its
        // memory.
        this.pixels = null;
        super.close();
    }

    @Override
    public String toString() {
        return this.label;
    }
}
