/*
 * Checks MapCamera's anchored zoom. Zooming at a screen point must scale pixels per block while
 * the world position under that point stays the same. A zoom that cannot go further must return
 * false and leave the centre and the scale unchanged.
 */
package net.draravex.seedviewer.client.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MapCameraTest {
    @Test
    void zoomKeepsTheWorldPointUnderTheAnchor() {
        MapCamera camera = new MapCamera(100.0, -50.0, 0.16);
        double worldX = camera.screenToWorldX(300.0, 10, 400);
        double worldZ = camera.screenToWorldZ(80.0, 20, 200);

        assertTrue(camera.zoomAt(2.0, 300.0, 80.0, 10, 20, 400, 200));

        // A zoom of 2.0 applies the factor 1.45 twice, taking 0.16 to 0.3364 pixels per block.
        assertEquals(0.16 * 1.45 * 1.45, camera.pixelsPerBlock(), 1e-12);
        assertEquals(worldX, camera.screenToWorldX(300.0, 10, 400), 1e-9);
        assertEquals(worldZ, camera.screenToWorldZ(80.0, 20, 200), 1e-9);
    }

    @Test
    void zoomAtTheLimitChangesNothing() {
        // At 16 pixels per block, a further zoom of 1.0 is refused.
        MapCamera camera = new MapCamera(5.0, 6.0, 16.0);

        assertFalse(camera.zoomAt(1.0, 0.0, 0.0, 0, 0, 100, 100));
        assertEquals(16.0, camera.pixelsPerBlock());
        assertEquals(5.0, camera.centerX());
        assertEquals(6.0, camera.centerZ());
    }
}
