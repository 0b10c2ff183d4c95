/*
 * Loads per-biome map colours from resource-pack JSON files into a map from biome id to opaque
 * ARGB colour. It reads files under worldgen/biome_colors/ first, then worldgen/biome_colors.json
 * in every namespace. All results go into one shared map, so a later write for the same biome
 * replaces an earlier one. Bad files and entries are logged and skipped instead of aborting the
 * load.
 */
package net.draravex.seedviewer.client.render;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.draravex.seedviewer.SeedViewer;
import net.draravex.seedviewer.client.util.ARGB;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class BiomeColorConfig {
    /**
     * Matched against the full path, so only a file named exactly biome_colors.json directly in
     * worldgen counts.
     */
    private static final String STANDARD_PATH = "worldgen/biome_colors.json";
    /**
     * Directory of extra colour files, each with the same format as the standard file.
     */
    private static final String COMPAT_PREFIX = "worldgen/biome_colors";

    private BiomeColorConfig() {
    }

    /**
     * The compat directory is read first so that the standard files, read second, win for any
     * biome defined in both. The returned map is empty when nothing valid is found.
     */
    public static Map<Identifier, Integer> load(ResourceManager resourceManager) {
        Map<Identifier, Integer> colors = new HashMap<>();
        loadCompatDirectory(resourceManager, colors);
        loadStandardStack(resourceManager, colors);
        return colors;
    }

    private static void loadStandardStack(ResourceManager resourceManager, Map<Identifier, Integer> colors) {
        // Each identifier maps to its stack, which holds one resource per pack that supplies that
        // file. Every layer is read, not only the top one.
        Map<Identifier, List<Resource>> resources = resourceManager.listResourceStacks(
                "worldgen",
                location -> STANDARD_PATH.equals(location.getPath())
        );

        for (Map.Entry<Identifier, List<Resource>> entry : resources.entrySet()) {
            for (Resource resource : entry.getValue()) {
                readColorFile(entry.getKey(), resource, colors);
            }
        }
    }

    private static void loadCompatDirectory(ResourceManager resourceManager, Map<Identifier, Integer> colors) {
        // The "/" in the check keeps worldgen/biome_colors.json itself out of this pass, so the
        // standard file is read only once.
        Map<Identifier, List<Resource>> resources = resourceManager.listResourceStacks(
                COMPAT_PREFIX,
                location -> location.getPath().startsWith(COMPAT_PREFIX + "/") && location.getPath().endsWith(".json")
        );

        for (Map.Entry<Identifier, List<Resource>> entry : resources.entrySet()) {
            for (Resource resource : entry.getValue()) {
                readColorFile(entry.getKey(), resource, colors);
            }
        }
    }

    /**
     * Expects a top-level object whose keys are biome ids and whose values are objects with r, g
     * and b, for example "minecraft:plains": {"r": 145, "g": 189, "b": 89}. A bad entry is skipped
     * while the rest of the file is still read. A parse or read failure stops the file but keeps
     * entries already stored.
     */
    private static void readColorFile(Identifier file, Resource resource, Map<Identifier, Integer> colors) {
        try (BufferedReader reader = resource.openAsReader()) {
            JsonElement root = JsonParser.parseReader(reader);
            if (!root.isJsonObject()) {
                SeedViewer.LOGGER.warn("Ignoring biome color file {} from {} because it is not a JSON object", file, resource.sourcePackId());
                return;
            }

            JsonObject object = root.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                Identifier biomeId = Identifier.tryParse(entry.getKey());
                // A key is rejected when it does not parse as an identifier or when its value is
                // not a JSON object.
                if (biomeId == null || !entry.getValue().isJsonObject()) {
                    SeedViewer.LOGGER.warn("Ignoring invalid biome color entry '{}' in {} from {}", entry.getKey(), file, resource.sourcePackId());
                    continue;
                }

                Integer color = parseColor(entry.getValue().getAsJsonObject());
                if (color == null) {
                    SeedViewer.LOGGER.warn("Ignoring biome color entry '{}' in {} from {} because r/g/b are missing or invalid", entry.getKey(), file, resource.sourcePackId());
                    continue;
                }

                colors.put(biomeId, color);
            }
        } catch (IOException | RuntimeException exception) {
            SeedViewer.LOGGER.warn("Failed to read biome color file {} from {}", file, resource.sourcePackId(), exception);
        }
    }

    /**
     * All three channels are required; alpha is always 255, so configured colours are fully
     * opaque.
     */
    private static Integer parseColor(JsonObject object) {
        Integer red = readChannel(object, "r");
        Integer green = readChannel(object, "g");
        Integer blue = readChannel(object, "b");
        if (red == null || green == null || blue == null) {
            return null;
        }

        return ARGB.color(255, red, green, blue);
    }

    /**
     * Returns null when the key is absent, the value is not a number, or it falls outside 0–255.
     * One null channel makes parseColor drop the whole entry, so {"r": 256, "g": 0, "b": 0} is
     * ignored. Gson's getAsInt truncates fractions, so 12.7 reads as 12.
     */
    private static Integer readChannel(JsonObject object, String key) {
        JsonElement value = object.get(key);
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) {
            return null;
        }

        int channel = value.getAsInt();
        return channel >= 0 && channel <= 255 ? channel : null;
    }
}
