// Stand-in for Minecraft's WorldCreationUiState: seed and world type on the Create World screen; not the game's code.
package net.minecraft.client.gui.screens.worldselection;

import com.mojang.serialization.Lifecycle;

import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.flat.FlatLevelSource;
import net.minecraft.world.level.levelgen.presets.WorldPreset;

import org.jetbrains.annotations.Nullable;

public final class WorldCreationUiState {
    private static final ResourceKey<Biome> FLAT_BIOME = ResourceKey.create(Registries.BIOME, Identifier.fromNamespaceAndPath("minecraft", "grassy_lowlands"));

    private final RegistryAccess.Frozen registries = RegistryDataLoader.load(new MultiPackResourceManager(PackType.SERVER_DATA, List.of(builtInData())));
    /**
     * Left empty here, whereas the game's dimension registry from its data packs holds the nether
     * and the end too.
     */
    private final Registry<LevelStem> datapackDimensions = new MappedRegistry<>(Registries.LEVEL_STEM, Lifecycle.stable()).freeze();
    private final Map<String, Holder<WorldPreset>> presets = new HashMap<>();
    private final long randomSeed = ThreadLocalRandom.current().nextLong();
    private String seed = "";
    private WorldTypeEntry worldType;
    private WorldCreationContext settings;

    /** Presets: "normal" (noise-based, every biome that has a climate point) and "flat" (one biome); "normal" is chosen. */
    public WorldCreationUiState() {
        Registry<Biome> biomes = this.registries.lookupOrThrow(Registries.BIOME);
        Holder<NoiseGeneratorSettings> overworld = this.registries.lookupOrThrow(Registries.NOISE_SETTINGS).get(NoiseGeneratorSettings.OVERWORLD).orElseThrow();
        // The two presets are built by hand here; the game reads its presets, such as amplified
        // and large biomes, from the world preset registry.
        addPreset("normal", new NoiseBasedChunkGenerator(
                new MultiNoiseBiomeSource(biomes.listElements().filter(biome -> biome.value().climate() != null).toList()), overworld));
        addPreset("flat", new FlatLevelSource(biomes.get(FLAT_BIOME).orElseThrow()));
        setPreset("normal");
    }

    private void addPreset(String name, ChunkGenerator generator) {
        ResourceKey<WorldPreset> key = ResourceKey.create(Registries.WORLD_PRESET, Identifier.fromNamespaceAndPath("minecraft", name));
        this.presets.put(name, new Holder.Reference<>(key, new WorldPreset(new WorldDimensions(Map.of(LevelStem.OVERWORLD, new LevelStem(generator))))));
    }

    /** The stand-in's own worldgen data, in the classpath folder that holds data/minecraft/worldgen. */
    private static PackResources builtInData() {
        try {
            Path worldgen = Path.of(WorldCreationUiState.class.getResource("/data/minecraft/worldgen").toURI());
            return new PackResources("vanilla", worldgen.getParent().getParent().getParent());
        } catch (URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
    }

    public WorldCreationContext getSettings() {
        return this.settings;
    }

    public WorldTypeEntry getWorldType() {
        return this.worldType;
    }

    public String getSeed() {
        return this.seed;
    }

    public void setSeed(String seed) {
        this.seed = seed;
        updateSettings();
    }

    public void setPreset(String name) {
        Holder<WorldPreset> preset = this.presets.get(name);
        if (preset == null) {
            throw new IllegalArgumentException("Unknown world preset " + name);
        }
        this.worldType = new WorldTypeEntry(preset);
        updateSettings();
    }

    /** A blank seed is the random seed chosen once; a number is itself; other text is its hash. */
    private long seedValue() {
        String text = this.seed.strip();
        if (text.isEmpty()) {
            return this.randomSeed;
        }
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException exception) {
            return text.hashCode();
        }
    }

    private void updateSettings() {
        // Data packs are always the default configuration here; the game's state follows the packs
        // and features the player selects.
        this.settings = new WorldCreationContext(new WorldOptions(seedValue()), this.datapackDimensions,
                this.worldType.preset().value().dimensions(), this.registries, WorldDataConfiguration.DEFAULT);
    }

    public record WorldTypeEntry(@Nullable Holder<WorldPreset> preset) {
    }
}
