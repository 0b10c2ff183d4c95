// Stand-in for Minecraft's MappedRegistry (a registry in registration order); not the game's code.
package net.minecraft.core;

import com.mojang.serialization.Lifecycle;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Lifecycle lifecycle;
    private final Map<ResourceKey<T>, Holder.Reference<T>> entries = new LinkedHashMap<>();
    private boolean frozen;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Lifecycle lifecycle) {
        this.key = key;
        this.lifecycle = lifecycle;
    }

    /** Adds or replaces an entry; the value may be bound later (see Holder.Reference.bindValue). */
    public Holder.Reference<T> register(ResourceKey<T> key, T value) {
        if (this.frozen) {
            throw new IllegalStateException("Registry " + this.key.identifier() + " is frozen");
        }
        Holder.Reference<T> holder = new Holder.Reference<>(key, value);
        // A second register under the same key replaces the entry here; the game's MappedRegistry
        // throws on a duplicate key.
        this.entries.put(key, holder);
        return holder;
    }

    public Registry<T> freeze() {
        // Freezing checks nothing here; the game's registry throws on freeze when an entry's value
        // was never bound.
        this.frozen = true;
        return this;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return this.key;
    }

    @Override
    public Lifecycle registryLifecycle() {
        return this.lifecycle;
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
        return Optional.ofNullable(this.entries.get(key));
    }

    /** The stand-in's data has no tags. */
    @Override
    public Optional<HolderSet.Named<T>> get(TagKey<T> key) {
        return Optional.empty();
    }

    @Override
    public Stream<Holder.Reference<T>> listElements() {
        return this.entries.values().stream();
    }

    @Override
    public Stream<HolderSet.Named<T>> listTags() {
        return Stream.empty();
    }

    @Override
    public Set<Identifier> keySet() {
        return this.entries.keySet().stream().map(ResourceKey::identifier).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    @Override
    public Set<ResourceKey<T>> registryKeySet() {
        return new LinkedHashSet<>(this.entries.keySet());
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        return this.entries.values().stream()
                .map(holder -> Map.entry(holder.key(), holder.value()))
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    @Override
    public T getValue(ResourceKey<T> key) {
        Holder.Reference<T> holder = key == null ? null : this.entries.get(key);
        return holder == null ? null : holder.value();
    }

    @Override
    public T getValueOrThrow(ResourceKey<T> key) {
        return get(key).orElseThrow(() -> new IllegalStateException("Missing " + key)).value();
    }

    @Override
    public Optional<T> getOptional(ResourceKey<T> key) {
        return Optional.ofNullable(getValue(key));
    }

    @Override
    public Stream<HolderSet.Named<T>> getTags() {
        return listTags();
    }
}
