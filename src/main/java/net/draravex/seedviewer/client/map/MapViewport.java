package net.draravex.seedviewer.client.map;

/**
 * The map's screen rectangle; right and bottom are exclusive. EMPTY marks that no layout has
 * happened yet and is compared by identity.
 */
public record MapViewport(int x, int y, int width, int height) {
    public static final MapViewport EMPTY = new MapViewport(0, 0, 0, 0);

    public int right() {
        return this.x + this.width;
    }

    public int bottom() {
        return this.y + this.height;
    }

    public boolean contains(double mouseX, double mouseY) {
        // Half-open on both axes, so neighbouring rectangles share no point, and a zero-size
        // viewport such as EMPTY contains none.
        return mouseX >= this.x && mouseX < this.right() && mouseY >= this.y && mouseY < this.bottom();
    }
}
