// Stand-in for Minecraft's Registry (keyed entries of one kind), written from the mod's calls; not the game's code.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import org.jetbrains.annotations.Nullable;

public interface Registry<T> extends HolderLookup.RegistryLookup<T> {
    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((MappedRegistry<V>) registry).register(key, value);
        return value;
    }

    Set<Identifier> keySet();

    Set<ResourceKey<T>> registryKeySet();

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    @Nullable T getValue(@Nullable ResourceKey<T> key);

    T getValueOrThrow(ResourceKey<T> key);

    Optional<T> getOptional(@Nullable ResourceKey<T> key);

    Stream<HolderSet.Named<T>> getTags();
}
