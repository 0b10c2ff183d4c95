/*
 * Drives scripted host runs of the world-creation screen through HostRun and checks the Settings
 * tab against the recorded text dumps, screenshots and worker-thread lists. The tests read the
 * i-th "text" or "threads" dump of a script by index, in the order the script asks for them. One
 * test clicks through the noise views and a flat world. One moves the quality and CPU sliders. One
 * starts from config defaults.
 */
package net.draravex.seedviewer.host;

import static net.draravex.seedviewer.host.Preview.LOADED;
import static net.draravex.seedviewer.host.Preview.SELECT_TAB;
import static net.draravex.seedviewer.host.Preview.SETTINGS_TAB;
import static net.draravex.seedviewer.host.Preview.WORKER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Settings tab: the views Biomes and six noises in rows 12 px high from y 60, then the Preview
 * Quality row (y 156-180) and the CPU Threads row (y 180-204), whose sliders run from x 145 to 225.
 * The launcher sees four processors here, so CPU threads go from 1 to 4 and default to 2.
 */
class PreviewSettingsTest {
    /**
     * Order matters: view i sits in the row below Biomes, so the click at y 78 + 12 * i lands
     * mid-row (Temperature at 78, Peaks and Valleys at 138).
     */
    private static final List<String> NOISES = List.of("Temperature", "Humidity / Vegetation", "Continentalness",
            "Erosion", "Weirdness", "Peaks and Valleys");
    /**
     * JVM option that makes the launched run report four processors, which sets the CPU Threads
     * range to 1-4.
     */
    private static final List<String> FOUR_PROCESSORS = List.of("-XX:ActiveProcessorCount=4");

    @TempDir
    Path workDir;

    /** The value drawn at the right end of a settings row, found by its label. */
    private static String rowValue(HostRun run, int index, String label) {
        // The label's own y selects the row; the value is searched for only to its right.
        HostRun.Text row = run.find(index, label);
        // The supplier builds the dump listing only when the label is missing.
        assertNotNull(row, () -> label + " not in " + run.texts(index));
        // Keeps texts on the label's line between the label and x 240 and takes the last, which is
        // the one at the row's right end. With none, the result is an empty string, so the
        // equality check fails with a readable value.
        return run.texts(index).stream().filter(text -> text.y() == row.y() && text.x() > row.x() && text.x() < 240)
                .map(HostRun.Text::text).reduce((first, last) -> last).orElse("");
    }

    @Test
    void eachNoiseViewDrawsAndAFlatWorldHasNone() {
        // The biome view is shot first, so every noise frame can be compared with it.
        List<String> script = new ArrayList<>(List.of("screen create_world", SELECT_TAB, SETTINGS_TAB, LOADED, "shot biomes.png"));
        for (int view = 0; view < NOISES.size(); view++) {
            // One click per noise row, then a pause and one "text" dump, so dump i belongs to
            // NOISES.get(i).
            script.addAll(List.of("click 30 " + (78 + 12 * view), "move 500 232", "wait 1000", "text", "shot noise" + view + ".png"));
        }
        HostRun run = HostRun.run(Preview.withoutNotice(this.workDir), script.toArray(String[]::new));
        assertEquals(List.of(), run.errors(), run::stderr);
        List<BufferedImage> views = new ArrayList<>(List.of(run.image("biomes.png")));
        for (int view = 0; view < NOISES.size(); view++) {
            String name = NOISES.get(view);
            // The readout must show the name and a value with one integer digit and three
            // decimals, e.g. "Erosion: -0.412".
            assertTrue(run.texts(view).stream().anyMatch(text -> text.text().matches(name + ": -?\\d\\.\\d{3}")), name);
            BufferedImage frame = run.image("noise" + view + ".png");
            // A noise view is a shaded field, not a few flat biome colours, and each one is its own.
            assertTrue(Preview.colours(frame).size() > 50, name + " colours: " + Preview.colours(frame).size());
            for (BufferedImage other : views) {
                // Each frame is compared with the biome frame and with every noise frame before
                // it, so no two views may look alike.
                assertTrue(Preview.changed(frame, other) > 0.5, name);
            }
            views.add(frame);
        }

        // A second run on the flat preset, with only the Temperature row clicked.
        HostRun flat = HostRun.run(this.workDir, "screen create_world", "preset flat", SELECT_TAB, SETTINGS_TAB,
                "move 500 232", LOADED, "click 30 78", "move 500 232", "wait 300", "text");
        assertEquals(List.of(), flat.errors(), flat::stderr);
        // A flat world has no noise, so the view reports it as unavailable, shows no value and
        // still shows a "minecraft: " text.
        assertNotNull(flat.find(0, "Unavailable for this generator"));
        assertNull(flat.find(0, "Temperature: "));
        assertNotNull(flat.find(0, "minecraft: "));
    }

    @Test
    void theQualityAndCpuSlidersChangeTheirValuesAndTheMapIsSampledAgain() {
        // x 225 is the right end of the CPU slider (4 threads) and x 145 the left end of the
        // quality slider (Performance). The third "text" dump comes after LOADED, once sampling
        // has finished again.
        HostRun run = HostRun.run(Preview.withoutNotice(this.workDir), FOUR_PROCESSORS, "screen create_world", SELECT_TAB,
                SETTINGS_TAB, LOADED, "text", "threads", "shot balanced.png",
                "click 225 192", "click 145 168", "text", "move 500 300", LOADED, "text", "threads", "shot performance.png");
        assertEquals(List.of(), run.errors(), run::stderr);
        assertEquals("Balanced", rowValue(run, 0, "Preview Quality"));
        assertEquals("2", rowValue(run, 0, "CPU Threads"));
        // Before any change: the default of two workers on four processors.
        assertEquals(2, run.threads(0).stream().filter(WORKER::equals).count());

        assertEquals("Performance", rowValue(run, 1, "Pre"));
        assertEquals("4", rowValue(run, 1, "CPU Threads"));
        // Dump 1 is taken right after the slider changes, so progress below 100 shows the map is
        // being sampled again. Dump 2 is taken after LOADED.
        assertTrue(Preview.percent(run, 1) < 100, "sampling again");
        assertEquals(100, Preview.percent(run, 2));
        assertEquals(4, run.threads(1).stream().filter(WORKER::equals).count());
        // A quarter of a sample per pixel draws the same map in coarser blocks.
        assertTrue(Preview.changed(run.image("balanced.png"), run.image("performance.png")) > 0.1);
    }

    @Test
    void configDefaultsShowInThePreview() {
        // Each key overrides a default: quality High, Y slider 200, three CPU threads.
        Preview.withConfig(this.workDir, "worldCreationNoticeDismissed=true", "defaultPreviewQuality=HIGH",
                "maxPreviewHeight=200", "defaultCpuThreads=3");
        HostRun run = HostRun.run(this.workDir, FOUR_PROCESSORS, "screen create_world", SELECT_TAB, SETTINGS_TAB, LOADED,
                "text", "threads");
        assertEquals(List.of(), run.errors(), run::stderr);
        assertEquals("High", rowValue(run, 0, "Preview Quality"));
        assertEquals("3", rowValue(run, 0, "CPU Threads"));
        // Only the Y slider's value is drawn right of x 800, at 200 from maxPreviewHeight.
        assertTrue(run.texts(0).stream().anyMatch(text -> text.x() > 800 && text.text().equals("200")), "Y slider at 200");
        assertEquals(3, run.threads(0).stream().filter(WORKER::equals).count());
    }
}
