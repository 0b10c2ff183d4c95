/*
 * Builds an immutable snapshot of what the preview needs for the overworld of the world being
 * configured: seed, samplers, tile samplers, biome catalog and two identity strings. build reads
 * the current UI settings and bakes the dimensions. For noise-based generators it lets the editor
 * state prepare settings, with or without edits, and derives a RandomState from them. Other
 * generators get an empty climate sampler, no scalar noise views and a limitation message. The
 * identity strings let callers compare a rebuilt context with an earlier one.
 */
package net.draravex.seedviewer.client.screen.createworld;

import java.util.EnumMap;
import java.util.Map;

import net.draravex.seedviewer.client.model.BiomeCatalog;
import net.draravex.seedviewer.client.render.BiomeColorProvider;
import net.draravex.seedviewer.client.render.ScalarColorProvider;
import net.draravex.seedviewer.client.tile.BiomeTileSampler;
import net.draravex.seedviewer.client.tile.ScalarTileSampler;
import net.draravex.seedviewer.client.worldgen.BiomeSampler;
import net.draravex.seedviewer.client.worldgen.NoiseMapType;
import net.draravex.seedviewer.client.worldgen.NoiseSampler;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldCreationContext;
import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldDimensions;

import org.jetbrains.annotations.Nullable;

public final class WorldCreationPreviewContext {
    private static final String CONTEXT_PREFIX = "world_creation";

    private final long seed;
    private final String dimensionId;
    /**
     * Built only from seed and preset, so data packs, colors and edits leave it unchanged.
     */
    private final String worldIdentity;
    /**
     * Covers generator and biome source instances, preset, data configuration, colors and active
     * edits, so it differs whenever any of those differs.
     */
    private final String worldgenIdentity;
    private final BiomeSampler biomeSampler;
    private final BiomeColorProvider biomeColorProvider;
    private final BiomeTileSampler biomeTileSampler;
    private final BiomeCatalog biomeCatalog;
    /**
     * Empty when no RandomState was built; otherwise it holds one sampler for each NoiseMapType.
     */
    private final Map<NoiseMapType, ScalarTileSampler> scalarTileSamplers;
    /**
     * Explains why noise views are unavailable; null when they are available.
     */
    private final @Nullable String limitation;

    private WorldCreationPreviewContext(
            long seed,
            String dimensionId,
            String worldIdentity,
            String worldgenIdentity,
            BiomeSampler biomeSampler,
            BiomeColorProvider biomeColorProvider,
            BiomeCatalog biomeCatalog,
            Map<NoiseMapType, ScalarTileSampler> scalarTileSamplers,
            @Nullable String limitation
    ) {
        this.seed = seed;
        this.dimensionId = dimensionId;
        this.worldIdentity = worldIdentity;
        this.worldgenIdentity = worldgenIdentity;
        this.biomeSampler = biomeSampler;
        this.biomeColorProvider = biomeColorProvider;
        // The tile sampler is created here from the given sampler and color provider, so it always
        // pairs with them.
        this.biomeTileSampler = new BiomeTileSampler(biomeSampler, biomeColorProvider);
        this.biomeCatalog = biomeCatalog;
        this.scalarTileSamplers = scalarTileSamplers;
        this.limitation = limitation;
    }

    /**
     * Applies editor edits by default.
     */
    public static WorldCreationPreviewContext build(CreateWorldScreen screen, WorldCreationUiState uiState, WorldgenEditorState editorState) {
        return build(screen, uiState, editorState, true);
    }

    public static WorldCreationPreviewContext build(CreateWorldScreen screen, WorldCreationUiState uiState, WorldgenEditorState editorState, boolean applyEditorEdits) {
        WorldCreationContext settings = uiState.getSettings();
        long seed = settings.options().seed();
        // Baking merges the selected dimensions with those from data packs. The result must
        // contain an overworld, or build throws IllegalStateException.
        WorldDimensions.Complete completeDimensions = settings.selectedDimensions().bake(settings.datapackDimensions());
        LevelStem stem = completeDimensions.dimensions().getOptional(LevelStem.OVERWORLD)
                .orElseThrow(() -> new IllegalStateException("Overworld settings are not available yet."));

        ChunkGenerator generator = stem.generator();
        WorldgenEditorState.Prepared prepared = prepared(settings, generator, editorState, applyEditorEdits);
        // Only a prepared, noise-based generator gets a RandomState. It is seeded from the
        // prepared settings and noise lookup, so edits reach the climate and noise samplers.
        RandomState randomState = prepared == null ? null : RandomState.create(prepared.settings(), prepared.noiseLookup(), seed);
        // Without a RandomState, Climate.empty() supplies the climate sampler that BiomeSampler
        // needs.
        Climate.Sampler climateSampler = randomState != null ? randomState.sampler() : Climate.empty();

        // The prepared biome source is used when there is one, since it can carry edits; otherwise
        // the generator's own source is used.
        BiomeSource biomeSource = prepared == null ? generator.getBiomeSource() : prepared.biomeSource();
        BiomeSampler biomeSampler = new BiomeSampler(biomeSource, climateSampler);
        // An empty map comes back when the packs define no colors or loading fails.
        Map<Identifier, Integer> configuredColors = WorldCreationBiomeColorLoader.load(screen, settings);
        BiomeColorProvider biomeColorProvider = new BiomeColorProvider(configuredColors);
        // The catalog covers every biome the chosen source can produce, resolved through the
        // worldgen registries and colored by the same provider as the tiles.
        BiomeCatalog biomeCatalog = BiomeCatalog.build(settings.worldgenLoadContext(), biomeSource.possibleBiomes(), biomeColorProvider);

        Map<NoiseMapType, ScalarTileSampler> scalarSamplers = randomState != null
                ? scalarSamplers(new NoiseSampler(randomState))
                : Map.of();

        String limitation = randomState == null
                ? "Noise views are unavailable for this generator before world creation."
                : null;

        // A missing preset, or one without a registry key, is recorded as custom.
        String presetId = uiState.getWorldType().preset() == null
                ? "custom"
                : uiState.getWorldType().preset().unwrapKey()
                .map(key -> key.identifier().toString())
                .orElse("custom");
        // For seed 42 and a preset keyed minecraft:large_biomes this gives
        // world_creation#seed=42#preset=minecraft:large_biomes.
        String identity = CONTEXT_PREFIX
                + "#seed=" + seed
                + "#preset=" + presetId;
        // Identity hash codes tie the string to these exact generator and biome source objects, so
        // a newly created generator gives a new string even with equal settings. The data
        // configuration and color map hashes add pack and color changes.
        String worldgenIdentity = generator.getClass().getName() + "@" + System.identityHashCode(generator)
                + "/" + generator.getBiomeSource().getClass().getName() + "@" + System.identityHashCode(generator.getBiomeSource())
                + "/preset=" + presetId
                + "/data=" + settings.dataConfiguration().hashCode()
                + "/colors=" + configuredColors.hashCode();
        // The edit fingerprint is added only when edits are applied and some are active.
        // Otherwise, with all other inputs equal, the string matches a build without edits.
        if (applyEditorEdits && editorState.hasActiveEdits()) {
            worldgenIdentity += "/edits=" + editorState.fingerprint();
        }

        return new WorldCreationPreviewContext(
                seed,
                LevelStem.OVERWORLD.identifier().toString(),
                identity,
                worldgenIdentity,
                biomeSampler,
                biomeColorProvider,
                biomeCatalog,
                scalarSamplers,
                limitation
        );
    }

    public long seed() {
        return this.seed;
    }

    public String dimensionId() {
        return this.dimensionId;
    }

    public String worldIdentity() {
        return this.worldIdentity;
    }

    public String worldgenIdentity() {
        return this.worldgenIdentity;
    }

    public BiomeTileSampler biomeTileSampler() {
        return this.biomeTileSampler;
    }

    public BiomeCatalog biomeCatalog() {
        return this.biomeCatalog;
    }

    /**
     * Returns null for every type when no RandomState was built.
     */
    public @Nullable ScalarTileSampler scalarTileSampler(NoiseMapType type) {
        return this.scalarTileSamplers.get(type);
    }

    public @Nullable String limitation() {
        return this.limitation;
    }

    /**
     * False whenever no RandomState was built, because the sampler map is then empty.
     */
    public boolean supportsScalarModes() {
        return !this.scalarTileSamplers.isEmpty();
    }

    private static @Nullable WorldgenEditorState.Prepared prepared(WorldCreationContext settings, ChunkGenerator generator, WorldgenEditorState editorState, boolean applyEditorEdits) {
        // Only noise-based generators can be prepared. Any other generator returns null, which
        // turns off edits and noise views in build.
        if (generator instanceof NoiseBasedChunkGenerator noiseBasedChunkGenerator) {
            Holder<NoiseGeneratorSettings> settingsHolder = noiseBasedChunkGenerator.generatorSettings();
            RegistryAccess.Frozen worldgenLoadContext = settings.worldgenLoadContext();
            // The editor state starts from the generator's own noise settings and biome source,
            // and applyEditorEdits is passed on unchanged.
            return editorState.prepare(
                    worldgenLoadContext,
                    settingsHolder.value(),
                    generator.getBiomeSource(),
                    applyEditorEdits
            );
        }
        return null;
    }

    private static Map<NoiseMapType, ScalarTileSampler> scalarSamplers(NoiseSampler noiseSampler) {
        // One ScalarColorProvider and one NoiseSampler are shared by every scalar sampler, so all
        // noise maps read the same RandomState.
        ScalarColorProvider colorProvider = new ScalarColorProvider();
        // The EnumMap gets an entry for every NoiseMapType value, so lookups never miss when noise
        // views exist.
        EnumMap<NoiseMapType, ScalarTileSampler> samplers = new EnumMap<>(NoiseMapType.class);
        for (NoiseMapType type : NoiseMapType.values()) {
            samplers.put(type, new ScalarTileSampler(noiseSampler, type, colorProvider));
        }
        return samplers;
    }
}
