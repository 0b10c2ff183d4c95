package net.draravex.seedviewer;

import net.fabricmc.api.ClientModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The client entrypoint named in fabric.mod.json; holds the mod's shared logger.
 */
public final class SeedViewer implements ClientModInitializer {
    public static final String MOD_ID = "seedviewer";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitializeClient() {
        LOGGER.info("Seed Viewer initialized");
    }
}
