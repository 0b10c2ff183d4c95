// Stand-in for Minecraft's RegistryAccess (a set of registries by registry key); not the game's code.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;

/**
 * Hands out registries by registry key; the record reads its map on each lookup and does not copy
 * it.
 */
public interface RegistryAccess extends HolderLookup.Provider {
    @Override
    <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry " + key));
    }

    interface Frozen extends RegistryAccess {
    }

    record ImmutableRegistryAccess(Map<ResourceKey<? extends Registry<?>>, Registry<?>> registries) implements Frozen {
        @Override
        public Stream<ResourceKey<? extends Registry<?>>> listRegistryKeys() {
            return this.registries.keySet().stream();
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) {
            return Optional.ofNullable((Registry<E>) this.registries.get(key));
        }
    }
}
