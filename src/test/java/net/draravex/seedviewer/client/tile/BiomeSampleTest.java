/*
 * Tests how BiomeSample builds title-cased display names from the id path. It also tests
 * interning: BiomeSample.from returns one shared instance per biome key until clearInterned
 * empties the table.
 */
package net.draravex.seedviewer.client.tile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

import org.junit.jupiter.api.Test;

class BiomeSampleTest {
    @Test
    void namesAreTitleCasedFromThePath() {
        assertEquals("Dark Forest", BiomeSample.displayName(Identifier.fromNamespaceAndPath("minecraft", "dark_forest")));
        // A doubled underscore still yields a single space, while a path made only of underscores
        // is kept as written.
        assertEquals("Old Growth Pine", new BiomeSample("mod:old__growth_pine", "x").fullDisplayName());
        assertEquals("___", new BiomeSample("mod:___", "x").fullDisplayName());
        assertEquals("Unknown", BiomeSample.UNKNOWN.fullDisplayName());
        assertEquals("mod", new BiomeSample("mod:a", "A").namespace());
        // With nothing before the colon, the whole id is returned as the namespace.
        assertEquals(":a", new BiomeSample(":a", "A").namespace());
    }

    @Test
    void holdersWithOneKeyShareOneSampleUntilCleared() {
        ResourceKey<Biome> key = ResourceKey.create(ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("minecraft", "worldgen/biome")),
                Identifier.fromNamespaceAndPath("minecraft", "snowy_plains"));
        // A Holder.Reference with a null value still carries the key the sample is built from.
        BiomeSample first = BiomeSample.from(new Holder.Reference<>(key, null));

        assertEquals(new BiomeSample("minecraft:snowy_plains", "Snowy Plains"), first);
        assertSame(first, BiomeSample.from(new Holder.Reference<>(key, null)));
        BiomeSample.clearInterned();
        // After clearing, the same key yields a new instance.
        assertNotSame(first, BiomeSample.from(new Holder.Reference<>(key, null)));
    }
}
