// Stand-in for Minecraft's GPU command encoder: uploads copy pixels into the texture's image. Not the game's code.
package com.mojang.blaze3d.systems;

import java.awt.image.BufferedImage;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.textures.GpuTexture;

public final class CommandEncoder {
    /** Writes the whole source image at (destX, destY); ABGR pixels become ARGB. Only mip level 0 exists. */
    public void writeToTexture(GpuTexture destination, NativeImage source, int mipLevel, int depthOrLayer, int destX, int destY) {
        BufferedImage image = destination.image();
        for (int y = 0; y < source.getHeight(); y++) {
            for (int x = 0; x < source.getWidth(); x++) {
                int abgr = source.getPixelABGR(x, y);
                int argb = (abgr & 0xFF00FF00) | ((abgr & 0xFF) << 16) | ((abgr >> 16) & 0xFF);
                image.setRGB(destX + x, destY + y, argb);
            }
        }
    }
}
