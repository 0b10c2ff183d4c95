// Stand-in for Minecraft's CPU-side image: pixels held as ABGR ints. Not the game's code.
package com.mojang.blaze3d.platform;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    /** Java arrays start zeroed, so both values of zero give a transparent image. */
    public NativeImage(int width, int height, boolean zero) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * Unchecked, unlike the game: x past the width reads the next row.
     */
    public int getPixelABGR(int x, int y) {
        return this.pixels[x + y * this.width];
    }

    public void setPixelABGR(int x, int y, int abgr) {
        this.pixels[x + y * this.width] = abgr;
    }

    public void copyRect(NativeImage target, int srcX, int srcY, int dstX, int dstY, int width, int height,
            boolean flipX, boolean flipY) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int fromX = flipX ? srcX + width - 1 - x : srcX + x;
                int fromY = flipY ? srcY + height - 1 - y : srcY + y;
                target.setPixelABGR(dstX + x, dstY + y, this.getPixelABGR(fromX, fromY));
            }
        }
    }

    @Override
    public void close() {
    }
}
