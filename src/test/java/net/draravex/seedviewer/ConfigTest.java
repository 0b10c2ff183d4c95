/*
 * Checks that Config falls back to defaults when no properties file exists, reads and limits
 * values from the file, and saves the notice dismissal to disk. Each test points the Fabric game
 * directory property at a temporary folder. It then loads Config through a fresh class loader, so
 * Config's state comes from the file again, and calls its static methods by reflection. The
 * property is cleared after every test so a later test sees no leftover directory.
 */
package net.draravex.seedviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import net.draravex.seedviewer.client.tile.TileScheduler;
import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {
    @TempDir
    Path gameDir;

    @AfterEach
    void restoreGameDir() {
        System.clearProperty(FabricLoader.GAME_DIR_PROPERTY);
    }

    /** Config reads its file once per class load, so each load stands for one start of the game. */
    private Object call(ClassLoader start, String method) throws ReflectiveOperationException {
        return start.loadClass(Config.class.getName()).getMethod(method).invoke(null);
    }

    private ClassLoader newStart() {
        // The new loader searches the same directory or jar that Config was loaded from, so it can
        // find the project's class files again.
        URL classes = Config.class.getProtectionDomain().getCodeSource().getLocation();
        return new URLClassLoader(new URL[] {classes}, Config.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Classes outside the project package go to the parent as usual, so JUnit, Fabric
                // and JDK types stay shared with the test.
                if (!name.startsWith("net.draravex.seedviewer.")) {
                    return super.loadClass(name, resolve);
                }
                // Project classes are defined by this loader itself instead of asking the parent
                // first, which would return the already loaded Config; the lock and
                // findLoadedClass stop one name from being defined twice.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    return loaded != null ? loaded : findClass(name);
                }
            }
        };
    }

    @Test
    void defaultsApplyWithoutAFileAndTheDismissalSurvivesARestart() throws Exception {
        // Set before any Config class is loaded through newStart, so it reads and writes under the
        // temporary folder.
        System.setProperty(FabricLoader.GAME_DIR_PROPERTY, this.gameDir.toString());
        ClassLoader first = newStart();

        assertEquals("BALANCED", call(first, "defaultPreviewQuality").toString());
        assertEquals(320, call(first, "maxPreviewHeight"));
        assertEquals(TileScheduler.defaultWorkerLimit(), call(first, "defaultCpuThreads"));
        assertEquals(false, call(first, "worldCreationNoticeDismissed"));

        call(first, "dismissWorldCreationNotice");
        assertEquals(true, call(first, "worldCreationNoticeDismissed"));
        assertTrue(Files.readString(this.gameDir.resolve("config/seedviewer.properties")).contains("worldCreationNoticeDismissed=true"));
        // A second loader reads the file the first one wrote, standing for a restart of the game.
        assertEquals(true, call(newStart(), "worldCreationNoticeDismissed"));
    }

    @Test
    void valuesComeFromTheFileWithinTheirRangeAndBadOnesFallBackToDefaults() throws Exception {
        System.setProperty(FabricLoader.GAME_DIR_PROPERTY, this.gameDir.toString());
        Files.createDirectories(this.gameDir.resolve("config"));
        Files.writeString(this.gameDir.resolve("config/seedviewer.properties"),
                "defaultPreviewQuality=ULTRA\nmaxPreviewHeight=tall\ndefaultCpuThreads=999\n");
        ClassLoader start = newStart();

        assertEquals("ULTRA", call(start, "defaultPreviewQuality").toString());
        // The unparseable height falls back to its default of 320.
        assertEquals(320, call(start, "maxPreviewHeight"));
        // More threads than the scheduler can run are cut to its maximum.
        assertEquals(TileScheduler.maxConfigurableWorkers(), call(start, "defaultCpuThreads"));
        assertFalse((Boolean) call(start, "worldCreationNoticeDismissed"));
    }
}
