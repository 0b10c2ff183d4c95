package net.draravex.seedviewer.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The open-preview key (I) in game, driven through the launcher. `create` starts a world from the
 * Create World screen with the player at 0,0; the map fills the 854x480 window below its title,
 * so its centre is at 427,246.
 */
class InGamePreviewTest {
    private static final String[] START_WORLD = {"screen create_world", "create", "wait 100"};
    /** The marker's outline (PlayerMarkerStyle) and the face colour of the host's generated skin. */
    private static final int OUTLINE = 0xFFF5F8FC;
    private static final int FACE = 0xFFC88C5A;

    @TempDir
    Path workDir;

    private HostRun run(String... commands) {
        String[] script = new String[START_WORLD.length + commands.length];
        System.arraycopy(START_WORLD, 0, script, 0, START_WORLD.length);
        System.arraycopy(commands, 0, script, START_WORLD.length, commands.length);
        HostRun run = HostRun.run(this.workDir, script);
        assertEquals(List.of(), run.errors(), run::stderr);
        return run;
    }

    /** The centre of the marker's 16x16 outline, checked to hold the skin's face. */
    private static Point marker(BufferedImage frame) {
        // With no outline pixel, maxX - minX is -1 - Integer.MAX_VALUE, which wraps to
        // Integer.MIN_VALUE and fails the width check below.
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = -1, maxY = -1;
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                if (frame.getRGB(x, y) == OUTLINE) {
                    minX = Math.min(minX, x);
                    minY = Math.min(minY, y);
                    maxX = Math.max(maxX, x);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        // A 16 px outline spans max - min = 15.
        assertEquals(15, maxX - minX, "marker outline width");
        assertEquals(15, maxY - minY, "marker outline height");
        // For example, an outline from 419 to 434 gives (419 + 434 + 1) / 2 = 427.
        Point centre = new Point((minX + maxX + 1) / 2, (minY + maxY + 1) / 2);
        // Two pixels below the centre lies on the skin's face.
        assertEquals(FACE, frame.getRGB(centre.x, centre.y + 2), "skin face inside the marker");
        return centre;
    }

    @Test
    void theKeyOpensTheMapWithTheMarkerWhereThePlayerIs() {
        HostRun run = this.run("key I", "wait 1500", "text", "shot map.png", "player 300 0 90", "wait 200", "shot moved.png",
                "threads", "key ESCAPE", "wait 500", "threads");
        assertNotNull(run.find(0, "Seed Viewer"));
        BufferedImage map = run.image("map.png");
        assertEquals(new Point(427, 246), marker(map));
        // Biome tiles fill the map around the marker.
        Set<Integer> colors = new HashSet<>();
        for (int y = 30; y < 470; y += 8) {
            for (int x = 16; x < 840; x += 8) {
                colors.add(map.getRGB(x, y));
            }
        }
        assertTrue(colors.size() > 4, "map colours: " + colors.size());
        // The camera stays put; the player moving east moves the marker right.
        Point moved = marker(run.image("moved.png"));
        assertEquals(246, moved.y);
        // The marker must move more than 20 px to the right.
        assertTrue(moved.x > 427 + 20, "marker at " + moved);
        // Closing the map stops its tile workers.
        assertTrue(run.threads(0).contains(Preview.WORKER));
        assertFalse(run.threads(1).contains(Preview.WORKER));
    }

    @Test
    void theKeyStillOpensTheMapWhenTheFriendsKeySharesIt() {
        HostRun run = this.run("bind key.friends I", "key I", "wait 300", "text",
                "key ESCAPE", "bind key.seedviewer.open_preview J", "key I", "wait 300", "text");
        assertNotNull(run.find(0, "Seed Viewer"));
        // The friends key printed nothing during this press, so the press went to the preview.
        assertEquals(List.of(), run.linesOf("key I", 0, "friends"));
        // Without the shared binding the friends key takes I again, and the map stays shut.
        assertEquals(List.of(""), run.linesOf("key I", 1, "friends"));
        // An empty dump means nothing was drawn, so no map screen opened.
        assertEquals(List.of(), run.texts(1));
    }

    @Test
    void withNoWorldTheKeyOpensNothing() {
        // The key is pressed before any world exists, then again after one is created.
        HostRun run = HostRun.run(this.workDir, "key I", "wait 300", "text", "screen create_world", "create", "wait 300", "text");
        assertEquals(List.of(), run.errors(), run::stderr);
        assertEquals(List.of(), run.texts(0));
        // The press was used up, not kept until a world exists.
        assertEquals(List.of(), run.texts(1));
    }
}
