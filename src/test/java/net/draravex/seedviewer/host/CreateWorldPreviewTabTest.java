/*
 * Drives the Create World screen through the launcher to check where the Seed Viewer tab sits, its
 * first-use notice and when its tile worker threads live. The second test runs the launcher three
 * times in one folder, so the dismissal written under run/config must survive restarts. The
 * parameterised test leaves the tab in five ways and compares the thread lists printed before and
 * after.
 */
package net.draravex.seedviewer.host;

import static net.draravex.seedviewer.host.Preview.SELECT_TAB;
import static net.draravex.seedviewer.host.Preview.WORKER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The Seed Viewer tab on the Create World screen, driven through the launcher. In the 854x480
 * window the tab bar puts the Seed Viewer tab at x 527-627 and the footer buttons at y 452-472.
 */
class CreateWorldPreviewTabTest {
    /**
     * Matched as a substring by HostRun.find, which returns null when no drawn string contains it.
     */
    private static final String NOTICE_TITLE = "About the Seed Viewer";

    @TempDir
    Path workDir;

    @Test
    void theTabComesLastAndSamplesOnlyOnceSelected() throws Exception {
        // The notice is not dismissed in advance here, so selecting the tab shows it; text dump
        // and thread list 0 come before the select, 1 after it.
        HostRun run = HostRun.run(this.workDir, "screen create_world", "wait 500", "text", "threads",
                SELECT_TAB, "wait 2000", "shot selected.png", "text", "threads");
        assertEquals(List.of(), run.errors(), run::stderr);

        List<HostRun.Text> tabs = run.texts(0).stream().filter(text -> text.y() < 24)
                .sorted(Comparator.comparingInt(HostRun.Text::x)).toList();
        assertEquals(List.of("Game", "World", "More", "Seed Viewer"), tabs.stream().map(HostRun.Text::text).toList());
        // 577 is the x that SELECT_TAB clicks; right() counts 6 px a character, so the
        // 11-character label spans 66 px from its x.
        assertTrue(tabs.getLast().x() <= 577 && 577 < tabs.getLast().right());
        assertNull(run.find(0, NOTICE_TITLE));
        assertFalse(run.threads(0).contains(WORKER));

        assertNotNull(run.find(1, NOTICE_TITLE));
        assertNotNull(run.find(1, "Got it"));
        assertTrue(run.threads(1).contains(WORKER));
        // The map left of the notice shows sampled biomes, not one flat background.
        BufferedImage frame = run.image("selected.png");
        Set<Integer> colors = new HashSet<>();
        // Samples every fourth pixel: 90 rows from y 60 and 58 columns from x 10, 5220 points in
        // all.
        for (int y = 60; y < 420; y += 4) {
            for (int x = 10; x < 240; x += 4) {
                colors.add(frame.getRGB(x, y));
            }
        }
        assertTrue(colors.size() > 3, "map colours: " + colors.size());
    }

    @Test
    void theNoticeButtonDismissesItForLaterStartsToo() throws Exception {
        HostRun first = HostRun.run(this.workDir, "screen create_world", SELECT_TAB, "wait 300", "text");
        HostRun.Text button = first.find(0, "Got it");
        assertNotNull(button, first::stderr);

        // The click lands 6 px right of and 4 px below where the button's text starts, which puts
        // it inside the button.
        HostRun second = HostRun.run(this.workDir, "screen create_world", SELECT_TAB, "wait 300",
                "click " + (button.x() + 6) + " " + (button.y() + 4), "wait 300", "text");
        assertEquals(List.of(), second.errors(), second::stderr);
        assertNull(second.find(0, NOTICE_TITLE));
        // gameFile resolves under run/, and the third run reuses this folder, so it reads this
        // file.
        assertTrue(Files.readString(second.gameFile("config/seedviewer.properties")).contains("worldCreationNoticeDismissed=true"));

        HostRun restarted = HostRun.run(this.workDir, "screen create_world", SELECT_TAB, "wait 300", "text");
        assertNull(restarted.find(0, NOTICE_TITLE));
        assertNotNull(restarted.find(0, "Seed: "));
    }

    /**
     * The first CSV column only names each case; the two footer clicks sit in the y 452-472 button
     * row.
     */
    @ParameterizedTest(name = "{0}")
    @CsvSource({
            "Cancel, click 507 462, true",
            "Escape, key ESCAPE, true",
            "resize, size 800 450, false",
            "Create New World, click 347 462, true",
            "another tab, click 277 12, false"
    })
    void leavingThePreviewStopsItsWork(String name, String leave, boolean screenCloses) {
        HostRun run = HostRun.run(this.workDir, "screen create_world", SELECT_TAB, "wait 1000", "threads",
                leave, "wait 500", "threads", "text");
        assertEquals(List.of(), run.errors(), run::stderr);
        assertTrue(run.threads(0).contains(WORKER));
        assertFalse(run.threads(1).contains(WORKER));
        // The only text dump is taken after leaving, so the screen title is missing exactly when
        // the screen closed.
        assertEquals(screenCloses, run.find(0, "Create New World") == null);
    }
}
