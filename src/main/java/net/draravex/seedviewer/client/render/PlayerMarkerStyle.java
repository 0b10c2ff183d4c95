/*
 * Size and colours for the player marker.
 */
package net.draravex.seedviewer.client.render;

import net.draravex.seedviewer.client.util.ARGB;

public record PlayerMarkerStyle(int iconSize, int outlineColor, int fallbackColor, int fallbackHighlightColor) {
    /**
     * A 16-pixel icon with a near-white outline, and opaque blue shades for the fallback disc and
     * its highlight.
     */
    public static PlayerMarkerStyle defaultStyle() {
        return new PlayerMarkerStyle(
                16,
                ARGB.color(255, 245, 248, 252),
                ARGB.color(255, 46, 122, 255),
                ARGB.color(255, 112, 172, 255)
        );
    }
}
