package net.draravex.seedviewer.client.util;

/**
 * Packs colour channels into the 0xAARRGGBB ints used for fills, text and tile pixels.
 */
public final class ARGB {
    private ARGB() {
    }

    public static int color(int alpha, int red, int green, int blue) {
        // Each channel is masked to its low 8 bits, so out-of-range values wrap: 256 becomes 0, -1
        // becomes 255.
        return (alpha & 255) << 24 | (red & 255) << 16 | (green & 255) << 8 | (blue & 255);
    }
}
