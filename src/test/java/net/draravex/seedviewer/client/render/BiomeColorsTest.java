/*
 * Covers three sources of tile colour. BiomeColorProvider prefers a configured colour for each
 * biome id and generates one otherwise. BiomeSelectionFilter greys biome samples outside a
 * selected set, and ScalarColorProvider maps a noise value onto a gradient for its type. Biome
 * holders are built from registry keys alone, with no biome value attached.
 */
package net.draravex.seedviewer.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.Map;
import java.util.Set;

import net.draravex.seedviewer.client.cache.PreviewCacheEntry;
import net.draravex.seedviewer.client.cache.PreviewCacheKey;
import net.draravex.seedviewer.client.tile.BiomeSample;
import net.draravex.seedviewer.client.tile.SamplingQuality;
import net.draravex.seedviewer.client.tile.TileKey;
import net.draravex.seedviewer.client.worldgen.NoiseMapType;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

import org.junit.jupiter.api.Test;

class BiomeColorsTest {
    private static Holder<Biome> biome(String path) {
        return new Holder.Reference<>(ResourceKey.create(ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("minecraft", "worldgen/biome")),
                Identifier.fromNamespaceAndPath("minecraft", path)), null);
    }

    @Test
    void configuredColoursWinAndOthersAreGeneratedOpaqueAndStable() {
        // Only plains has a configured colour, so every other biome takes the generated path.
        BiomeColorProvider provider = new BiomeColorProvider(Map.of(Identifier.fromNamespaceAndPath("minecraft", "plains"), 0xFF123456));

        // The block coordinates 900, -40 do not change a configured colour.
        assertEquals(0xFF123456, provider.colorFor(biome("plains"), 900, -40));
        int desert = provider.colorFor(biome("desert"), 0, 0);
        assertEquals(0xFF, desert >>> 24);
        // A provider with no configuration, at other coordinates, gives desert the same generated
        // colour.
        assertEquals(desert, new BiomeColorProvider(Map.of()).colorFor(biome("desert"), 500, 500));
        assertNotEquals(desert, provider.colorFor(biome("ocean"), 0, 0));
    }

    @Test
    void selectionGreysEveryOtherBiomeAndLeavesScalarsAlone() {
        TileKey tile = new TileKey("minecraft:overworld", 0, 0, 64, 1, "biome", SamplingQuality.HIGH);
        PreviewCacheKey key = PreviewCacheKey.from(tile, "w", "g");
        short[] indices = new short[TileKey.TILE_PIXELS * TileKey.TILE_PIXELS];
        // Sample 0 is plains, sample 1 is forest, and sample 2 uses index 7, which is past the
        // two-entry palette.
        indices[1] = 1;
        indices[2] = 7;
        PreviewCacheEntry entry = PreviewCacheEntry.biome(key,
                new BiomeSample[] {new BiomeSample("minecraft:plains", "Plains"), new BiomeSample("minecraft:forest", "Forest")},
                new int[] {0x80FF0000, 0xFF00FF00}, indices);

        // Colours are left as they are for an empty selection and for a selection that contains
        // the sample's biome.
        assertEquals(0x80FF0000, BiomeSelectionFilter.colorAt(entry, 0, Set.of()));
        assertEquals(0x80FF0000, BiomeSelectionFilter.colorAt(entry, 0, Set.of("minecraft:plains")));
        // Pure green greys to 59% luma; pure red to 30%, keeping its alpha.
        assertEquals(0xFF969696, BiomeSelectionFilter.colorAt(entry, 1, Set.of("minecraft:plains")));
        assertEquals(0x804C4C4C, BiomeSelectionFilter.colorAt(entry, 0, Set.of("minecraft:forest")));
        // An index past the palette stays colour 0 even when its biome is not selected.
        assertEquals(0, BiomeSelectionFilter.colorAt(entry, 2, Set.of("minecraft:forest")));

        PreviewCacheEntry scalar = PreviewCacheEntry.scalar(key, new int[] {0xFF0000FF}, new float[] {0.5F});
        // Scalar entries have no biome, so the selection leaves their colours alone.
        assertEquals(0xFF0000FF, BiomeSelectionFilter.colorAt(scalar, 0, Set.of("minecraft:plains")));
    }

    @Test
    void scalarColoursFollowTheTypesGradient() {
        ScalarColorProvider colors = new ScalarColorProvider();

        assertEquals(0xFF4075B0, colors.colorFor(NoiseMapType.CONTINENTALNESS, -1.0F));
        // The values -1 and 5 each map to a fixed opaque colour.
        assertEquals(0xFF447641, colors.colorFor(NoiseMapType.CONTINENTALNESS, 5.0F));
        assertEquals(0xFFFFF5F6, colors.colorFor(NoiseMapType.TEMPERATURE, -1.0F / 3.0F));
        // Halfway between the first two continentalness colours.
        assertEquals(0xFF96A9AD, colors.colorFor(NoiseMapType.CONTINENTALNESS, -2.0F / 3.0F));
        // NaN gets the same erosion colour as 0.
        assertEquals(colors.colorFor(NoiseMapType.EROSION, 0.0F), colors.colorFor(NoiseMapType.EROSION, Float.NaN));
    }
}
