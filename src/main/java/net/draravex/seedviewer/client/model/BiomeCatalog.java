/*
 * Splits every biome in the registry into two sorted lists: those in the given possible set and
 * those that are not. Biomes are matched by their identifier string, because the possible holders
 * and the registry's holders are compared by key rather than by instance. Each entry carries a
 * display name, a colour from the colour provider, and a selectable flag. That flag is true only
 * for the generated list.
 */
package net.draravex.seedviewer.client.model;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.draravex.seedviewer.client.render.BiomeColorProvider;
import net.draravex.seedviewer.client.tile.BiomeSample;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

public record BiomeCatalog(List<Entry> generated, List<Entry> unableToGenerate) {
    public static final BiomeCatalog EMPTY = new BiomeCatalog(List.of(), List.of());

    /**
     * Every registry biome with an identifier lands in exactly one of the two lists. An empty
     * possibleBiomes puts them all in unableToGenerate.
     */
    public static BiomeCatalog build(RegistryAccess registryAccess, Iterable<Holder<Biome>> possibleBiomes, BiomeColorProvider colorProvider) {
        Registry<Biome> biomeRegistry = registryAccess.lookupOrThrow(Registries.BIOME);
        Set<String> possibleIds = new HashSet<>();

        // Holders without a registry key contribute nothing to the possible set.
        for (Holder<Biome> biome : possibleBiomes) {
            biome.unwrapKey()
                    .map(ResourceKey::identifier)
                    .map(Identifier::toString)
                    .ifPresent(possibleIds::add);
        }

        // The registry is streamed twice, once per list, with complementary filters on the same id
        // set.
        List<Entry> generated = biomeRegistry.listElements()
                .filter(holder -> holder.key().identifier() != null)
                .filter(holder -> possibleIds.contains(holder.key().identifier().toString()))
                .map(holder -> entry(holder, colorProvider, true))
                .sorted(Entry.ORDER)
                .toList();

        List<Entry> unableToGenerate = biomeRegistry.listElements()
                .filter(holder -> holder.key().identifier() != null)
                .filter(holder -> !possibleIds.contains(holder.key().identifier().toString()))
                .map(holder -> entry(holder, colorProvider, false))
                .sorted(Entry.ORDER)
                .toList();

        return new BiomeCatalog(generated, unableToGenerate);
    }

    /**
     * Falls back to "minecraft:unknown" when the holder has no key, so an entry always has an id
     * and a name.
     */
    private static Entry entry(Holder<Biome> biome, BiomeColorProvider colorProvider, boolean selectable) {
        Identifier id = biome.unwrapKey()
                .map(ResourceKey::identifier)
                .orElse(Identifier.fromNamespaceAndPath("minecraft", "unknown"));

        // The colour is asked for at block position 0, 0, so it is one fixed swatch per biome.
        return new Entry(
                id.toString(),
                BiomeSample.displayName(id),
                colorProvider.colorFor(biome, 0, 0),
                selectable
        );
    }

    /**
     * ORDER sorts by display name ignoring case, then by id, so two biomes with the same name
     * still get a stable order.
     */
    public record Entry(String id, String displayName, int color, boolean selectable) {
        private static final Comparator<Entry> ORDER = Comparator.comparing(Entry::displayName, String.CASE_INSENSITIVE_ORDER)
                .thenComparing(Entry::id);
    }
}
