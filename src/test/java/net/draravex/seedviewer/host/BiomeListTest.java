/*
 * Opens the Biomes editor tab, dumps its text and screenshots the map, then clicks a biome row to
 * select it. It then focuses the search box, types a filter and presses Reset. Text dumps are
 * numbered by the order of the text commands, so dump 0 is the full list and dump 1 the filtered
 * one.
 */
package net.draravex.seedviewer.host;

import static net.draravex.seedviewer.host.Preview.BIOMES_TAB;
import static net.draravex.seedviewer.host.Preview.LOADED;
import static net.draravex.seedviewer.host.Preview.SELECT_TAB;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Biomes tab: rows 16 px high under each heading, Reset and the search box at its foot. */
class BiomeListTest {
    @TempDir
    Path workDir;

    @Test
    void theListSplitsGenerableBiomesSelectionGreysTheRestSearchFiltersAndResetClears() {
        HostRun run = HostRun.run(Preview.withoutNotice(this.workDir), "screen create_world", SELECT_TAB, BIOMES_TAB,
                LOADED, "text", "shot all.png", "click 60 122", LOADED, "shot selected.png",
                "click 180 425", "type pine", "text", "click 38 425", LOADED, "shot reset.png");
        assertEquals(List.of(), run.errors(), run::stderr);

        // The stand-in's data has twelve biomes with climate points and two without.
        List<String> rows = run.texts(0).stream().filter(text -> text.x() < 300 && text.y() > 42 && text.y() < 400).map(HostRun.Text::text).toList();
        // Keeping only strings left of x 300 and between y 42 and 400 leaves just the list, so
        // index 0 is the first heading.
        assertEquals("Biomes (12)", rows.get(0));
        assertEquals("Grassy Lowlands", rows.get(4));
        // The first heading plus twelve biome rows fill indexes 0 to 12, so the second heading
        // lands at 13.
        assertEquals(List.of("Unable to Generate (2)", "Crystal Garden", "Void Rift"), rows.subList(13, 16));

        BufferedImage all = run.image("all.png");
        BufferedImage selected = run.image("selected.png");
        assertTrue(Preview.share(all, Preview::grey) < 0.01);
        // Only Grassy Lowlands keeps its colour; every other biome turns grey.
        double grey = Preview.share(selected, Preview::grey);
        assertTrue(grey > 0.05 && grey < 0.99, "grey share " + grey);
        // colours holds distinct sampled colours, so the count is of colours, not pixels: exactly
        // one non-grey colour may remain.
        assertEquals(1, Preview.colours(selected).stream().filter(rgb -> !Preview.grey(rgb)).count(), Preview.colours(selected)::toString);

        List<String> found = run.texts(1).stream().filter(text -> text.x() < 300 && text.y() > 42 && text.y() < 400)
                .map(HostRun.Text::text).toList();
        assertEquals(List.of("Biomes (1)", "Pine Highlands", "Unable to Generate (0)", "None"), found);

        // Under 1% of sampled pixels may differ from the first shot, so after Reset the map must
        // look as it did before any selection.
        assertTrue(Preview.changed(all, run.image("reset.png")) < 0.01);
    }
}
