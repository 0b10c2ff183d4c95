/*
 * Checks the Seed Viewer map by driving the launcher with scripts and reading back its text dumps
 * and screenshots. Every run starts with the first-use notice dismissed and must print no error
 * lines, and seedShown reads the seed drawn beside the Seed: label. The tests cover seed changes,
 * seed field editing, panning, zooming and centring measured through hover coordinates, the Y
 * slider, hover readings and the loading percentage.
 */
package net.draravex.seedviewer.host;

import static net.draravex.seedviewer.host.Preview.CENTRE;
import static net.draravex.seedviewer.host.Preview.LOADED;
import static net.draravex.seedviewer.host.Preview.SEED_FIELD;
import static net.draravex.seedviewer.host.Preview.SELECT_TAB;
import static net.draravex.seedviewer.host.Preview.script;
import static net.draravex.seedviewer.host.Preview.seed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The map of the Seed Viewer tab and the controls on it, driven through the launcher. */
class PreviewMapTest {
    @TempDir
    Path workDir;

    private HostRun run(String... commands) {
        HostRun run = HostRun.run(Preview.withoutNotice(this.workDir), commands);
        assertEquals(List.of(), run.errors(), run::stderr);
        return run;
    }

    /** The seed shown in the seed field of the index-th text dump. */
    private static String seedShown(HostRun run, int index) {
        HostRun.Text label = run.find(index, "Seed: ");
        assertNotNull(label);
        // The value is the string on the label's line that starts where the label ends; for "Seed:
        // " that is 6 characters at 6 px, 36 px right of the label. Returns an empty string when
        // nothing is drawn there.
        return run.texts(index).stream().filter(text -> text.y() == label.y() && text.x() == label.right())
                .map(HostRun.Text::text).findFirst().orElse("");
    }

    @Test
    void theMapShowsSeveralBiomesAndDiffersBetweenSeeds() {
        // seed() expands to two clicks on the field, the typed digits and Enter, and each LOADED
        // waits 2000 ms before its dump and shot.
        HostRun run = run(script("screen create_world", SELECT_TAB, seed("12345"), LOADED, "text", "shot first.png",
                seed("67890"), LOADED, "text", "shot second.png"));
        assertEquals("12345", seedShown(run, 0));
        assertEquals("67890", seedShown(run, 1));
        BufferedImage first = run.image("first.png");
        assertTrue(Preview.colours(first).size() >= 5, "biome colours: " + Preview.colours(first));
        assertTrue(Preview.colours(run.image("second.png")).size() >= 5);
        assertTrue(Preview.changed(first, run.image("second.png")) > 0.3);
    }

    @Test
    void aTypedSeedAppliesOnEnterAndADoubleClickSelectsTheWholeSeed() {
        // Text dumps: 0 before editing, 1 right after typing, 2 after a 500 ms wait, 3 after Enter
        // and loading.
        HostRun run = run("screen create_world", SELECT_TAB, LOADED, "text", "shot before.png",
                SEED_FIELD, SEED_FIELD, "shot selected.png", "type 4242", "text", "wait 500", "text", "shot typed.png",
                "key ENTER", LOADED, "text", "shot applied.png");
        String shown = seedShown(run, 0);
        assertTrue(shown.matches("-?\\d{5,}"), shown);
        // The selection is drawn behind the whole seed, and typing replaces all of it.
        int[] selected = {0, 0};
        // Walks row y 27 every 2 px across the seed's width; for an 8-digit seed that is x 216 to
        // 262, 24 samples. A sample counts when blue exceeds red by more than 10 and the pixel
        // differs from before.png.
        for (int x = 216; x < 215 + 6 * shown.length(); x += 2) {
            int rgb = run.image("selected.png").getRGB(x, 27);
            int before = run.image("before.png").getRGB(x, 27);
            selected[0]++;
            selected[1] += (rgb & 255) > (rgb >> 16 & 255) + 10 && rgb != before ? 1 : 0;
        }
        assertEquals(selected[0], selected[1], "selected pixels");
        assertEquals("4242", seedShown(run, 1));
        assertEquals("4242", seedShown(run, 2));
        // The typed seed is not applied yet, so the map must still match the first shot.
        assertTrue(Preview.changed(run.image("before.png"), run.image("typed.png")) < 0.01, "changed before Enter");
        assertEquals("4242", seedShown(run, 3));
        assertTrue(Preview.changed(run.image("before.png"), run.image("applied.png")) > 0.3);
    }

    @Test
    void dragPansTheWheelZoomsAndTheCentreButtonReturnsToTheOrigin() {
        // Hover dumps: 0 at the centre; 1 at the centre after dragging 100 px right and 50 down; 2
        // at 100 px right and down; 3 at that point after three scroll steps; 4 at the centre
        // after the centre button.
        HostRun run = run("screen create_world", SELECT_TAB, LOADED, CENTRE, "text",
                "drag 427 232 527 282", CENTRE, "text", "move 527 332", "text",
                "scroll 427 232 3", "move 527 332", "text", "click 837 426", CENTRE, "text");
        int[] start = Preview.hover(run, 0);
        int[] panned = Preview.hover(run, 1);
        int[] corner = Preview.hover(run, 2);
        int[] zoomed = Preview.hover(run, 3);
        int[] centred = Preview.hover(run, 4);
        assertTrue(Math.abs(start[0]) <= 8 && Math.abs(start[1]) <= 8, () -> "start " + start[0] + "," + start[1]);
        // 100 and 50 pixels at 0.16 pixels a block: the point under the centre moved back 625 and 312 blocks.
        assertEquals(-625, panned[0] - start[0], 8);
        assertEquals(-312, panned[1] - start[1], 8);
        // The corner point is 100 px right and 100 down from the centre, so 625 blocks on each
        // axis at the same scale.
        assertEquals(625, corner[0] - panned[0], 8);
        assertEquals(625, corner[1] - panned[1], 8);
        // Zoomed in around the centre, the same screen point lies nearer to it.
        assertTrue(zoomed[0] - panned[0] > 0 && zoomed[0] - panned[0] < 500, () -> "zoomed X " + zoomed[0]);
        assertTrue(zoomed[1] - panned[1] > 0 && zoomed[1] - panned[1] < 500, () -> "zoomed Z " + zoomed[1]);
        assertTrue(Math.abs(centred[0]) <= 4 && Math.abs(centred[1]) <= 4, () -> "centred " + centred[0] + "," + centred[1]);
    }

    @Test
    void theYSliderChangesTheSampledHeight() {
        HostRun run = run("screen create_world", SELECT_TAB, LOADED, "text", "shot top.png",
                "drag 837 281 837 430", LOADED, "text", "shot bottom.png");
        // The value sits above the slider, at the map's right edge.
        assertNotNull(run.texts(0).stream().filter(text -> text.x() > 800 && text.text().equals("320")).findFirst().orElse(null));
        assertNotNull(run.texts(1).stream().filter(text -> text.x() > 800 && text.text().equals("-64")).findFirst().orElse(null));
        assertTrue(Preview.changed(run.image("top.png"), run.image("bottom.png")) > 0.3);
    }

    @Test
    void theHoverNamesTheBiomeOrGivesTheNoiseValueWithXAndZ() {
        // Dump 0 hovers 100 px right of the centre before the Settings tab is touched; dumps 1 to
        // 3 hover at offsets (100, 0), (200, 100) and (300, 100) px from the centre.
        HostRun run = run("screen create_world", SELECT_TAB, LOADED, "move 527 232", "text",
                Preview.SETTINGS_TAB, "click 30 78", "move 527 232", "wait 1500", "text", "move 627 332", "text", "move 727 332", "text");
        assertTrue(run.texts(0).stream().anyMatch(text -> text.text().matches("minecraft: [A-Z][a-z]+( [A-Z][a-z]+)*")),
                () -> "biome hover: " + run.texts(0));
        int[] biomeAt = Preview.hover(run, 0);
        assertEquals(625, biomeAt[0], 8);
        assertTrue(Math.abs(biomeAt[1]) <= 8);

        List<String> values = List.of(1, 2, 3).stream().map(index -> run.texts(index).stream().map(HostRun.Text::text)
                .filter(text -> text.matches("Temperature: -?\\d\\.\\d{3}")).findFirst().orElse("none")).toList();
        assertTrue(values.stream().noneMatch("none"::equals), () -> "noise hover: " + values);
        // Here X and Z are drawn on separate lines, X above Z; Preview.hover reads both layouts.
        assertTrue(run.find(1, "X: ") != null && run.find(1, "Z: ") != null && run.find(1, "X: ").y() < run.find(1, "Z: ").y());
        assertEquals(biomeAt[0], Preview.hover(run, 1)[0]);
        int[] farther = Preview.hover(run, 2);
        // 200 and 100 px from the centre at 0.16 px a block give 1250 and 625 blocks.
        assertEquals(1250, farther[0], 8);
        assertEquals(625, farther[1], 8);
        // Three points some 900 blocks apart do not share one value.
        assertTrue(values.stream().distinct().count() > 1, () -> "the same value everywhere: " + values);
    }

    @Test
    void theProgressBarReachesFullPercent() {
        // Dump 0 comes before any wait, so loading must still be under 100%; percent gives -1 when
        // no percentage is drawn, which fails the first check.
        HostRun run = run("screen create_world", SELECT_TAB, "text", LOADED, "text", "shot loaded.png");
        assertTrue(Preview.percent(run, 0) >= 0 && Preview.percent(run, 0) < 100, () -> "first frame: " + run.texts(0));
        assertEquals(100, Preview.percent(run, 1));
        // The bar is filled dark right to its end, over a map that is lighter.
        int bar = run.image("loaded.png").getRGB(800, 30);
        // Every channel under 50 counts as the dark fill at x 800, y 30.
        assertTrue((bar >> 16 & 255) < 50 && (bar >> 8 & 255) < 50 && (bar & 255) < 50, Integer.toHexString(bar));
    }
}
