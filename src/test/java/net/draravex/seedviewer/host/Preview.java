package net.draravex.seedviewer.host;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.IntPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Where the Seed Viewer tab's controls sit in the 854x480 window, and checks on its frames. The map
 * viewport spans x 2-852, y 24-441 (centre 427,232); the editor tabs Worldgen, Biomes and Settings
 * and the seed field lie along its top edge, the Y slider and the centre button at its right edge.
 */
final class Preview {
    /**
     * 577 is the middle of the tab's span, x 527-627.
     */
    static final String SELECT_TAB = "click 577 12";
    static final String WORLDGEN_TAB = "click 30 33";
    static final String BIOMES_TAB = "click 90 33";
    static final String SETTINGS_TAB = "click 140 33";
    static final String SEED_FIELD = "click 250 33";
    /**
     * Moves the pointer to the viewport centre, so the hover box gives the centre's X and Z.
     */
    static final String CENTRE = "move 427 232";
    /**
     * This is a fixed wait, not a poll. Map checks assume sampling finishes within it.
     */
    static final String LOADED = "wait 2000";
    /** The name of the preview's tile worker threads, as the threads command prints it. */
    static final String WORKER = "Seed Viewer Tile Worker";
    /** A part of the map that no overlay or open editor panel covers. */
    private static final int LEFT = 310, TOP = 50, RIGHT = 800, BOTTOM = 380;
    /**
     * One pattern fits both layouts, because hover() joins the X and Z lines with two spaces.
     */
    private static final Pattern COORDINATES = Pattern.compile("X: (-?\\d+)\\s+Z: (-?\\d+)");

    private Preview() {
    }

    /** Marks the first-use notice as seen, so the map takes clicks at once. */
    static Path withoutNotice(Path workDir) {
        return withConfig(workDir, "worldCreationNoticeDismissed=true");
    }

    /** Writes run/config/seedviewer.properties with the given lines. */
    static Path withConfig(Path workDir, String... lines) {
        try {
            Path config = workDir.resolve("run/config/seedviewer.properties");
            Files.createDirectories(config.getParent());
            Files.writeString(config, String.join("\n", lines) + "\n");
            return workDir;
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** Selects the whole seed with a double click, types another and applies it with Enter. */
    static String[] seed(String seed) {
        // Two clicks on the field form the double click.
        return new String[] {SEED_FIELD, SEED_FIELD, "type " + seed, "key ENTER"};
    }

    /** Joins commands and groups of commands (like {@link #seed}) into one script. */
    static String[] script(Object... parts) {
        return Arrays.stream(parts)
                .flatMap(part -> part instanceof String[] many ? Arrays.stream(many) : Stream.of((String) part))
                .toArray(String[]::new);
    }

    /** The hover box's X and Z in the index-th text dump, whether on one line or two. */
    static int[] hover(HostRun run, int index) {
        String lines = String.join("  ", run.texts(index).stream().map(HostRun.Text::text)
                .filter(text -> text.startsWith("X: ") || text.startsWith("Z: ")).toList());
        Matcher matcher = COORDINATES.matcher(lines);
        if (!matcher.find()) {
            throw new AssertionError("no hover coordinates in " + run.texts(index));
        }
        return new int[] {Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2))};
    }

    /** The loading percentage shown at the right of the seed field, or -1. */
    static int percent(HostRun run, int index) {
        // Looks only above y 42, along the seed field's row, and only at bare "NN%" strings.
        return run.texts(index).stream().filter(text -> text.y() < 42 && text.text().matches("\\d+%"))
                .mapToInt(text -> Integer.parseInt(text.text().replace("%", ""))).findFirst().orElse(-1);
    }

    /** The distinct colours of the map part. */
    static Set<Integer> colours(BufferedImage frame) {
        Set<Integer> colours = new HashSet<>();
        for (int y = TOP; y < BOTTOM; y += 3) {
            for (int x = LEFT; x < RIGHT; x += 3) {
                // Drops alpha so that callers compare plain 0xRRGGBB values.
                colours.add(frame.getRGB(x, y) & 0xFFFFFF);
            }
        }
        return colours;
    }

    /** The share of the map part's pixels (0 to 1) that test true. */
    static double share(BufferedImage frame, IntPredicate rgb) {
        int count = 0, all = 0;
        for (int y = TOP; y < BOTTOM; y += 3) {
            for (int x = LEFT; x < RIGHT; x += 3) {
                all++;
                count += rgb.test(frame.getRGB(x, y) & 0xFFFFFF) ? 1 : 0;
            }
        }
        return count / (double) all;
    }

    /** The share of the map part's pixels (0 to 1) that differ between two frames. */
    static double changed(BufferedImage first, BufferedImage second) {
        int count = 0, all = 0;
        for (int y = TOP; y < BOTTOM; y += 3) {
            for (int x = LEFT; x < RIGHT; x += 3) {
                all++;
                // Compares full ARGB values, alpha included.
                count += first.getRGB(x, y) != second.getRGB(x, y) ? 1 : 0;
            }
        }
        return count / (double) all;
    }

    /**
     * True when R, G and B are equal, for example 0x808080. Black and white count as grey.
     */
    static boolean grey(int rgb) {
        return (rgb >> 16 & 255) == (rgb >> 8 & 255) && (rgb >> 8 & 255) == (rgb & 255);
    }
}
