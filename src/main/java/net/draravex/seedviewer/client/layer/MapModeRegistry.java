/*
 * Builds a fixed, ordered list of map modes. The biome mode comes first, followed by one
 * scalar-noise mode for each noise map type.
 */
package net.draravex.seedviewer.client.layer;

import java.util.ArrayList;
import java.util.List;

import net.draravex.seedviewer.client.worldgen.NoiseMapType;

public final class MapModeRegistry {
    private static final MapMode BIOMES = new MapMode("biomes", "Biomes", true, false, "biome");
    /**
     * Must stay below BIOMES, because static fields initialise in source order; otherwise
     * createModes would add a null first element.
     */
    private static final List<MapMode> MODES = createModes();

    private MapModeRegistry() {
    }

    public static MapMode biomes() {
        return BIOMES;
    }

    public static List<MapMode> modes() {
        return MODES;
    }

    private static List<MapMode> createModes() {
        List<MapMode> modes = new ArrayList<>();
        modes.add(BIOMES);

        for (NoiseMapType type : NoiseMapType.values()) {
            // Cache layer ids get a "noise_" prefix so they cannot collide with the biome layer's
            // "biome" id.
            modes.add(new MapMode(type.modeId(), type.displayName(), false, true, "noise_" + type.modeId()));
        }

        // List.copyOf makes the published list unmodifiable.
        return List.copyOf(modes);
    }
}
