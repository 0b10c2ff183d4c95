/*
 * One script opens the temperature noise in the Worldgen tab's explorer and sets its firstOctave
 * from -9 to -6. It then checks that Finish redraws the map, and that Compare, a right click on
 * the field followed by Finish, and Revert each give back the original map. Text dumps 1 to 4 hold
 * the field's value after opening, after the edit, after the right click, and after Revert. The
 * screenshots are compared with the original by the changed fraction.
 */
package net.draravex.seedviewer.host;

import static net.draravex.seedviewer.host.Preview.LOADED;
import static net.draravex.seedviewer.host.Preview.SELECT_TAB;
import static net.draravex.seedviewer.host.Preview.WORLDGEN_TAB;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Worldgen tab: its explorer (rows 12 px high from y 46), the open document (lines 10 px high
 * from y 72) and the Finish and Revert buttons at its foot; the compare toggle left of the centre
 * button.
 */
class WorldgenEditorTest {
    private static final String FINISH = "click 38 425";
    private static final String REVERT = "click 98 425";
    private static final String COMPARE = "click 818 426";
    /** The value of "firstOctave" on the document's second line. */
    private static final String FIRST_OCTAVE = "click 148 75";

    @TempDir
    Path workDir;

    @Test
    void editsChangeTheMapAndResetRevertAndCompareBringTheOriginalBack() {
        // A fixed pause, used where the script waits for a redraw without a LOADED step.
        String again = "wait 1500";
        // The clicks at y 50, 62, 74 and 98 hit explorer rows 0, 1, 2 and 4 (46 + 12 * row). They
        // open data, minecraft, worldgen and noise, and skip density_function in row 3. The click
        // at y 148 opens the document.
        HostRun run = HostRun.run(Preview.withoutNotice(this.workDir), "screen create_world", SELECT_TAB, WORLDGEN_TAB,
                "click 20 50", "click 30 62", "click 40 74", "click 50 98", "text",
                "click 80 148", LOADED, "text", "shot original.png",
                FIRST_OCTAVE, "type -6", FINISH, LOADED, "text", "shot edited.png",
                COMPARE, again, "shot compared.png", COMPARE,
                FIRST_OCTAVE, FIRST_OCTAVE + " right", "text", FINISH, again, "shot reset.png",
                FIRST_OCTAVE, "type -6", FINISH, REVERT, again, "text", "shot reverted.png");
        assertEquals(List.of(), run.errors(), run::stderr);

        List<String> explorer = run.texts(0).stream().map(HostRun.Text::text).toList();
        // "v" marks an opened folder, ">" a closed one and "{}" a file. So density_function and
        // noise_settings, never clicked, stay closed.
        assertTrue(explorer.containsAll(List.of("v data", "v minecraft", "v worldgen", "> density_function", "v noise",
                "{} continentalness.json", "{} temperature.json", "{} vegetation.json", "> noise_settings")), explorer::toString);
        assertNotNull(run.find(1, "noise > temper"));
        // Trace: -9 as loaded, -6 once typed and finished, -9 after the right click, and -9 again
        // after Revert discards the second -6.
        assertEquals(List.of("-9", "-6", "-9", "-9"), List.of(1, 2, 3, 4).stream().map(index -> firstOctave(run, index)).toList());

        double edited = Preview.changed(run.image("original.png"), run.image("edited.png"));
        // Above 0.1 shows the edit reached the map. The way back must stay below 0.01.
        assertTrue(edited > 0.1, "edited: " + edited);
        for (String back : List.of("compared.png", "reset.png", "reverted.png")) {
            double changed = Preview.changed(run.image("original.png"), run.image(back));
            assertTrue(changed < 0.01, back + ": " + changed);
        }
    }

    /** The value drawn right of "firstOctave" in the index-th text dump. */
    private static String firstOctave(HostRun run, int index) {
        HostRun.Text key = run.find(index, "\"firstOctave\": ");
        assertNotNull(key, () -> "no document in " + run.texts(index));
        // The value starts exactly at the key's right edge on the same line. It is an empty string
        // if nothing does.
        return run.texts(index).stream().filter(text -> text.y() == key.y() && text.x() == key.right())
                .map(HostRun.Text::text).findFirst().orElse("");
    }
}
