/*
 * Maps between world X/Z block coordinates and screen pixels for a map viewport. The camera's
 * centre is placed at the viewport's middle, and pixelsPerBlock scales distances. Scroll zooming
 * keeps the world point under the cursor in place. Zoom is clamped in the constructor and in
 * zoomAt, but setCenter accepts any centre.
 */
package net.draravex.seedviewer.client.map;

public final class MapCamera {
    /**
     * 1/640 pixel per block, so one pixel covers at most 640 blocks when fully zoomed out.
     */
    private static final double MIN_PIXELS_PER_BLOCK = 0.0015625D;
    private static final double MAX_PIXELS_PER_BLOCK = 16.0D;
    /**
     * Each scroll unit multiplies or divides the zoom by this factor.
     */
    private static final double ZOOM_BASE = 1.45D;

    private double centerX;
    private double centerZ;
    private double pixelsPerBlock;

    public MapCamera(double centerX, double centerZ, double pixelsPerBlock) {
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.pixelsPerBlock = clampZoom(pixelsPerBlock);
    }

    public double centerX() {
        return this.centerX;
    }

    public double centerZ() {
        return this.centerZ;
    }

    public double pixelsPerBlock() {
        return this.pixelsPerBlock;
    }

    public void setCenter(double centerX, double centerZ) {
        this.centerX = centerX;
        this.centerZ = centerZ;
    }

    /**
     * Example: viewportX 0, width 200, centre 0, zoom 2, worldX 10 gives 0 + 100 + 20 = 120.
     */
    public double worldToScreenX(double worldX, int viewportX, int viewportWidth) {
        return viewportX + viewportWidth / 2.0D + (worldX - this.centerX) * this.pixelsPerBlock;
    }

    public double worldToScreenY(double worldZ, int viewportY, int viewportHeight) {
        return viewportY + viewportHeight / 2.0D + (worldZ - this.centerZ) * this.pixelsPerBlock;
    }

    /**
     * Inverse of worldToScreenX; the division is defined because the clamp keeps pixelsPerBlock
     * above zero.
     */
    public double screenToWorldX(double screenX, int viewportX, int viewportWidth) {
        return this.centerX + (screenX - (viewportX + viewportWidth / 2.0D)) / this.pixelsPerBlock;
    }

    public double screenToWorldZ(double screenY, int viewportY, int viewportHeight) {
        return this.centerZ + (screenY - (viewportY + viewportHeight / 2.0D)) / this.pixelsPerBlock;
    }

    /**
     * Records the world point under the anchor, changes the zoom, and then shifts the centre by
     * the drift, so that point stays under the cursor. Positive scrollY zooms in. Returns whether
     * anything changed.
     */
    public boolean zoomAt(double scrollY, double anchorScreenX, double anchorScreenY, int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        double beforeX = screenToWorldX(anchorScreenX, viewportX, viewportWidth);
        double beforeZ = screenToWorldZ(anchorScreenY, viewportY, viewportHeight);

        double nextZoom = clampZoom(this.pixelsPerBlock * Math.pow(ZOOM_BASE, scrollY));
        // When the clamp leaves the zoom unchanged (already at a limit), the method exits before
        // touching the centre.
        if (nextZoom == this.pixelsPerBlock) {
            return false;
        }

        this.pixelsPerBlock = nextZoom;

        double afterX = screenToWorldX(anchorScreenX, viewportX, viewportWidth);
        double afterZ = screenToWorldZ(anchorScreenY, viewportY, viewportHeight);

        // The anchor's world position moved from before to after, so the centre moves by the
        // difference to undo that move.
        this.centerX += beforeX - afterX;
        this.centerZ += beforeZ - afterZ;
        return true;
    }

    private static double clampZoom(double value) {
        return Math.max(MIN_PIXELS_PER_BLOCK, Math.min(MAX_PIXELS_PER_BLOCK, value));
    }
}
