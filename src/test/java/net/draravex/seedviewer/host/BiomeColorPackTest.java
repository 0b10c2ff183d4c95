/*
 * Writes two data packs into the temporary folder, one with a single biome_colors.json and one
 * with a file inside a biome_colors directory. It has the launcher load them with the datapacks
 * command, opens the preview at seed 12345 and takes a screenshot. Preview.share then samples the
 * map part of that frame to check which pack's colour each biome got.
 */
package net.draravex.seedviewer.host;

import static net.draravex.seedviewer.host.Preview.LOADED;
import static net.draravex.seedviewer.host.Preview.SELECT_TAB;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Biome colours from data packs, chosen with the launcher's datapacks command. */
class BiomeColorPackTest {
    /**
     * Plain 24-bit values, because Preview.share masks the alpha byte off every pixel before
     * testing it.
     */
    private static final int RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF;

    @TempDir
    Path workDir;

    /**
     * Creates the nested pack folders first, since each file sits several levels deep in its data
     * tree.
     */
    private static void write(Path file, String json) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    @Test
    void standardAndDirectoryColourFilesColourTheirBiomesAndTheStandardFileWins() throws IOException {
        Path packs = this.workDir.resolve("packs");
        // The standard file's pack comes first in the stack, so only its kind can make it win.
        write(packs.resolve("a_standard/data/minecraft/worldgen/biome_colors.json"),
                "{\"minecraft:grassy_lowlands\": {\"r\": 0, \"g\": 255, \"b\": 0}}");
        // Open Sea is set only here, so its blue shows that files in a biome_colors directory are
        // read at all.
        write(packs.resolve("b_directory/data/seedpack/worldgen/biome_colors/extra.json"),
                "{\"minecraft:grassy_lowlands\": {\"r\": 255, \"g\": 0, \"b\": 0}, \"minecraft:open_sea\": {\"r\": 0, \"g\": 0, \"b\": 255}}");

        HostRun run = HostRun.run(Preview.withoutNotice(this.workDir), Preview.script("datapacks " + packs,
                "screen create_world", SELECT_TAB, Preview.seed("12345"), LOADED, "shot packed.png"));
        assertEquals(List.of(), run.errors(), run::stderr);

        BufferedImage map = run.image("packed.png");
        assertTrue(Preview.share(map, rgb -> rgb == GREEN) > 0.05, "Grassy Lowlands from biome_colors.json");
        assertTrue(Preview.share(map, rgb -> rgb == BLUE) > 0.01, "Open Sea from biome_colors/extra.json");
        // Exactly zero, so one red sample among the 18040 that share takes (110 rows by 164
        // columns) fails the test.
        assertTrue(Preview.share(map, rgb -> rgb == RED) == 0.0, "the directory's red for Grassy Lowlands must lose");
        // Biomes no pack names keep their generated colours.
        assertTrue(Preview.colours(map).size() >= 5, Preview.colours(map)::toString);
    }
}
