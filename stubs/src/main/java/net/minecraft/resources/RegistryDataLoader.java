// Stand-in for Minecraft's RegistryDataLoader: builds the worldgen registries from pack JSON; not the game's code.
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.Lifecycle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

/**
 * Builds the frozen worldgen registries from the JSON files of the stacked packs.
 */
public final class RegistryDataLoader {
    private RegistryDataLoader() {
    }

    /**
     * Reads data/NAMESPACE/worldgen/REGISTRY/PATH.json as entry NAMESPACE:PATH (the last pack's copy wins), one
     * registry after another so that later ones can refer to earlier ones.
     */
    public static RegistryAccess.Frozen load(ResourceManager resources) {
        Map<ResourceKey<? extends Registry<?>>, Registry<?>> registries = new LinkedHashMap<>();
        RegistryAccess.Frozen access = new RegistryAccess.ImmutableRegistryAccess(Collections.unmodifiableMap(registries));
        // Only these four registries are read, in this fixed order, and no tag files; the game's
        // loader reads many more.
        load(resources, access, registries, Registries.NOISE, NormalNoise.NoiseParameters.DIRECT_CODEC);
        load(resources, access, registries, Registries.DENSITY_FUNCTION, DensityFunctions.DIRECT_CODEC);
        load(resources, access, registries, Registries.NOISE_SETTINGS, NoiseGeneratorSettings.DIRECT_CODEC);
        load(resources, access, registries, Registries.BIOME, Biome.DIRECT_CODEC);
        return access;
    }

    /** Every entry is registered before any is read, so entries of one registry can refer to each other. */
    private static <T> void load(ResourceManager resources, RegistryAccess access, Map<ResourceKey<? extends Registry<?>>, Registry<?>> registries,
            ResourceKey<? extends Registry<T>> registryKey, Codec<T> codec) {
        MappedRegistry<T> registry = new MappedRegistry<>(registryKey, Lifecycle.stable());
        registries.put(registryKey, registry);
        String directory = registryKey.identifier().getPath();
        Map<Holder.Reference<T>, Resource> files = new LinkedHashMap<>();
        resources.listResourceStacks(directory, id -> id.getPath().endsWith(".json")).forEach((file, stack) -> {
            String path = file.getPath().substring(directory.length() + 1, file.getPath().length() - ".json".length());
            ResourceKey<T> key = ResourceKey.create(registryKey, Identifier.fromNamespaceAndPath(file.getNamespace(), path));
            files.put(registry.register(key, null), stack.getLast());
        });
        RegistryOps<JsonElement> ops = access.createSerializationContext(JsonOps.INSTANCE);
        files.forEach((holder, resource) -> {
            try (BufferedReader reader = resource.openAsReader()) {
                // The first bad entry throws at once, whereas the game's loader gathers the errors
                // of every entry and reports them together.
                holder.bindValue(codec.parse(ops, JsonParser.parseReader(reader))
                        .getOrThrow(message -> new IllegalStateException("Invalid " + holder.key().identifier() + " in " + resource.sourcePackId() + ": " + message)));
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        });
        registry.freeze();
    }
}
