// Stand-in for Minecraft's RegistryOps (DynamicOps that also resolve registry references); not the game's code.
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;

import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;

/**
 * Wraps DynamicOps, passing each value operation shown here straight to the delegate, and adds
 * registry lookups from a provider.
 */
public final class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    private final HolderLookup.Provider lookupProvider;

    private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
        this.delegate = delegate;
        this.lookupProvider = lookupProvider;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> ops, HolderLookup.Provider lookup) {
        return new RegistryOps<>(ops, lookup);
    }

    /** The provider's lookup for a registry, asked anew on each call so redirected lookups take effect. */
    public <E> HolderLookup.RegistryLookup<E> lookup(ResourceKey<? extends Registry<? extends E>> registryKey) {
        return this.lookupProvider.<E>lookup(registryKey)
                .orElseThrow(() -> new IllegalArgumentException("Missing registry " + registryKey.identifier()));
    }

    @Override
    public T createNumeric(Number value) {
        return this.delegate.createNumeric(value);
    }

    @Override
    public T createString(String value) {
        return this.delegate.createString(value);
    }

    @Override
    public T createList(List<T> values) {
        return this.delegate.createList(values);
    }

    @Override
    public T createMap(Map<String, T> fields) {
        return this.delegate.createMap(fields);
    }

    @Override
    public Number getNumberValue(T input) {
        return this.delegate.getNumberValue(input);
    }

    @Override
    public String getStringValue(T input) {
        return this.delegate.getStringValue(input);
    }

    @Override
    public List<T> getList(T input) {
        return this.delegate.getList(input);
    }

    @Override
    public T get(T input, String key) {
        return this.delegate.get(input, key);
    }
}
