/*
 * Each getter goes through value(), which calls properties() to load the file on first use into
 * one shared Properties object; later calls reuse that object. dismissWorldCreationNotice changes
 * the same object and writes all of its keys back to disk. A value that cannot be parsed logs a
 * warning and falls back to that getter's default.
 */
package net.draravex.seedviewer;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.draravex.seedviewer.client.tile.TileScheduler;
import net.fabricmc.loader.api.FabricLoader;

/**
 * The mod's settings, kept in seedviewer.properties in the loader's config folder. The file is read
 * once, when a setting is first needed; missing or unreadable values use the defaults.
 */
public final class Config {
    private static final String FILE_NAME = "seedviewer.properties";
    private static final String PREVIEW_QUALITY = "defaultPreviewQuality";
    private static final String MAX_PREVIEW_HEIGHT = "maxPreviewHeight";
    private static final String CPU_THREADS = "defaultCpuThreads";
    private static final String NOTICE_DISMISSED = "worldCreationNoticeDismissed";

    /**
     * Null until the first properties() call, then shared by every read and by the dismissal
     * write.
     */
    private static Properties properties;

    /**
     * Named like PreviewQuality's constants, which look these up by name.
     */
    public enum Quality {
        PERFORMANCE,
        BALANCED,
        HIGH,
        ULTRA,
        MAX
    }

    private Config() {
    }

    public static Quality defaultPreviewQuality() {
        try {
            // Enum.valueOf is case-sensitive, so "balanced" in the file throws and falls back to
            // BALANCED.
            return Quality.valueOf(value(PREVIEW_QUALITY, Quality.BALANCED.name()));
        } catch (IllegalArgumentException exception) {
            SeedViewer.LOGGER.warn("Unknown {} in {}; using BALANCED", PREVIEW_QUALITY, FILE_NAME);
            return Quality.BALANCED;
        }
    }

    public static int maxPreviewHeight() {
        // There is no range check here: a missing or non-numeric value gives 320, and any other
        // integer is returned as written.
        return intValue(MAX_PREVIEW_HEIGHT, 320);
    }

    /**
     * Kept within the thread counts the scheduler can run.
     */
    public static int defaultCpuThreads() {
        // Both a stored number and the default pass through the clamp.
        return TileScheduler.clampWorkerLimit(intValue(CPU_THREADS, TileScheduler.defaultWorkerLimit()));
    }

    public static boolean worldCreationNoticeDismissed() {
        // parseBoolean gives true only for "true" in any case; any other text, or no key, gives
        // false.
        return Boolean.parseBoolean(value(NOTICE_DISMISSED, "false"));
    }

    /**
     * Records the dismissal and writes the file at once, so it holds across restarts.
     */
    public static synchronized void dismissWorldCreationNotice() {
        // properties() must run first: it loads the file's other keys so store writes them back,
        // and it sets the field used below.
        properties().setProperty(NOTICE_DISMISSED, "true");
        Path file = file();
        try {
            // The config folder may not exist yet on a fresh install.
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file)) {
                properties.store(writer, "Seed Viewer settings");
            }
        } catch (IOException exception) {
            // The failure is only logged; the in-memory value stays true for this session.
            SeedViewer.LOGGER.warn("Failed to write {}", file, exception);
        }
    }

    private static int intValue(String key, int defaultValue) {
        String text = value(key, null);
        if (text == null) {
            return defaultValue;
        }
        try {
            // Trimming lets " 256 " parse as 256.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException exception) {
            SeedViewer.LOGGER.warn("Invalid {} '{}' in {}; using {}", key, text, FILE_NAME, defaultValue);
            return defaultValue;
        }
    }

    private static String value(String key, String defaultValue) {
        return properties().getProperty(key, defaultValue);
    }

    /**
     * Synchronized so two threads cannot both load the file; it shares the class lock with
     * dismissWorldCreationNotice.
     */
    private static synchronized Properties properties() {
        if (properties == null) {
            properties = new Properties();
            Path file = file();
            // With no file the Properties stays empty, so every getter returns its default.
            if (Files.isRegularFile(file)) {
                try (Reader reader = Files.newBufferedReader(file)) {
                    properties.load(reader);
                } catch (IOException exception) {
                    // The read is not retried, because the field is already set; later calls keep
                    // whatever was loaded.
                    SeedViewer.LOGGER.warn("Failed to read {}; using defaults", file, exception);
                }
            }
        }
        return properties;
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    }
}
