// Stand-in for the Fabric loader's folder lookup; the stand-in launcher sets the game folder. Not the loader's code.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    /** System property through which the stand-in launcher names the game folder (default run/). */
    public static final String GAME_DIR_PROPERTY = "standin.gameDir";

    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return Path.of(System.getProperty(GAME_DIR_PROPERTY, "run")).toAbsolutePath();
    }

    public Path getConfigDir() {
        return this.getGameDir().resolve("config");
    }
}
