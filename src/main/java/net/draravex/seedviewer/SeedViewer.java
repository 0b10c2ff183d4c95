package net.draravex.seedviewer;

import net.draravex.seedviewer.client.input.SeedViewerKeyMappings;
import net.draravex.seedviewer.client.screen.ingame.WorldPreviewScreen;
import net.draravex.seedviewer.client.worldgen.RuntimeWorldgenAccess;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The client entrypoint named in fabric.mod.json: registers the open-preview key and answers it;
 * holds the mod's shared logger.
 */
public final class SeedViewer implements ClientModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("seedviewer");

    @Override
    public void onInitializeClient() {
        // The key must be registered before the tick handler that reads it.
        KeyBindingHelper.registerKeyBinding(SeedViewerKeyMappings.OPEN_PREVIEW);
        // Clicks are checked at the end of every client tick.
        ClientTickEvents.END_CLIENT_TICK.register(SeedViewer::openPreviewOnKey);
    }

    /**
     * Every click is consumed, so presses made while a screen is open do not pile up; the map opens
     * only in a singleplayer world with no screen open.
     */
    private static void openPreviewOnKey(Minecraft client) {
        while (SeedViewerKeyMappings.OPEN_PREVIEW.consumeClick()) {
            if (client.gui.screen() == null) {
                // With no integrated server level, the click is dropped and nothing opens.
                RuntimeWorldgenAccess.currentIntegratedServerLevel().ifPresent(level -> client.setScreen(new WorldPreviewScreen(level)));
            }
        }
    }
}
