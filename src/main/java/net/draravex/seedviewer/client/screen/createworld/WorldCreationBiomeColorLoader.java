/*
 * Reads biome preview colors from the data packs currently selected on the create-world screen,
 * before any world exists. Through a mixin accessor it asks the screen for the selected pack
 * repository. It then opens every selected pack as server data and passes the combined resources
 * to BiomeColorConfig. A missing selection or any runtime failure yields an empty map.
 */
package net.draravex.seedviewer.client.screen.createworld;

import com.mojang.datafixers.util.Pair;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.draravex.seedviewer.SeedViewer;
import net.draravex.seedviewer.client.render.BiomeColorConfig;
import net.draravex.seedviewer.mixin.CreateWorldScreenAccessor;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldCreationContext;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.MultiPackResourceManager;

import org.jetbrains.annotations.Nullable;

public final class WorldCreationBiomeColorLoader {
    private WorldCreationBiomeColorLoader() {
    }

    public static Map<Identifier, Integer> load(CreateWorldScreen screen, WorldCreationContext settings) {
        try {
            Pair<Path, PackRepository> selectedPacks = selectedDataPacks(screen, settings);
            // When the accessor gives no pack selection for this data configuration, nothing is
            // opened and an empty map is returned.
            if (selectedPacks == null) {
                return Map.of();
            }

            List<PackResources> packResources = selectedPacks.getSecond().openAllSelected();
            // The try-with-resources closes the combined manager as soon as BiomeColorConfig.load
            // returns, before the map is handed back.
            try (MultiPackResourceManager resources = new MultiPackResourceManager(PackType.SERVER_DATA, packResources)) {
                Map<Identifier, Integer> colors = BiomeColorConfig.load(resources);
                if (!colors.isEmpty()) {
                    SeedViewer.LOGGER.debug("Loaded {} biome preview colors from create-world datapacks", colors.size());
                }
                return colors;
            }
        } catch (RuntimeException exception) {
            SeedViewer.LOGGER.warn("Failed to load create-world biome color config; falling back to generated colors", exception);
            return Map.of();
        }
    }

    private static @Nullable Pair<Path, PackRepository> selectedDataPacks(CreateWorldScreen screen, WorldCreationContext settings) {
        return ((CreateWorldScreenAccessor) screen).seedviewer$getDataPackSelectionSettings(settings.dataConfiguration());
    }
}
