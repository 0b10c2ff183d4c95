package net.draravex.seedviewer.client.render;

import java.awt.Color;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.draravex.seedviewer.client.util.ARGB;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

/**
 * Colours biomes for the map and the biome list. Colours configured by data packs win; every other
 * biome gets a stable colour generated from its id, so a map is readable without any config.
 */
public final class BiomeColorProvider {
    private static final int UNKEYED_COLOR = ARGB.color(255, 128, 128, 128);

    private final Map<Identifier, Integer> configuredColors;
    private final Map<Identifier, Integer> generatedColors = new ConcurrentHashMap<>();

    public BiomeColorProvider(Map<Identifier, Integer> configuredColors) {
        this.configuredColors = Map.copyOf(configuredColors);
    }

    /**
     * The position is accepted for callers that sample at a block, but colours depend on the biome
     * alone. Called from many tile workers at once.
     */
    public int colorFor(Holder<Biome> biome, int blockX, int blockZ) {
        // A holder without a resource key has no id to look up, so it is drawn grey.
        Identifier id = biome.unwrapKey().map(ResourceKey::identifier).orElse(null);
        if (id == null) {
            return UNKEYED_COLOR;
        }
        Integer configured = this.configuredColors.get(id);
        // Concurrent workers compute each id's colour once, and the result depends only on the id.
        return configured != null ? configured : this.generatedColors.computeIfAbsent(id, BiomeColorProvider::generatedColor);
    }

    /**
     * Hue from a mixed hash of the id, with saturation and brightness kept in a middle band so
     * neighbouring biomes stay distinguishable; always opaque.
     */
    private static int generatedColor(Identifier id) {
        // The int hash is widened to long before the multiply. The shifts and multiplies then mix
        // its bits into the bytes read below.
        long hash = id.toString().hashCode() * 0x9E3779B97F4A7C15L;
        hash ^= hash >>> 29;
        hash *= 0xBF58476D1CE4E5B9L;
        hash ^= hash >>> 32;
        float hue = (hash & 0xFFFF) / 65536.0F;
        // Saturation spans 0.45 to 0.80 and brightness 0.55 to 0.90, taken from different bits
        // than the hue's low 16.
        float saturation = 0.45F + ((hash >>> 16) & 0xFF) / 255.0F * 0.35F;
        float brightness = 0.55F + ((hash >>> 24) & 0xFF) / 255.0F * 0.35F;
        return 0xFF000000 | Color.HSBtoRGB(hue, saturation, brightness);
    }
}
