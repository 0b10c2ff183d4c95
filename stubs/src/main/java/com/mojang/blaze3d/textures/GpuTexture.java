// Stand-in for a GPU texture: an ARGB image that blits read from. Not the game's code.
package com.mojang.blaze3d.textures;

import java.awt.image.BufferedImage;

public class GpuTexture {
    private final BufferedImage image;

    public GpuTexture(BufferedImage image) {
        this.image = image;
    }

    public GpuTexture(int width, int height) {
        this(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }

    public BufferedImage image() {
        return this.image;
    }
}
