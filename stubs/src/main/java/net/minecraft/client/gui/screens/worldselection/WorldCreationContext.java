// Stand-in for Minecraft's WorldCreationContext: the settings a new world is created from; not the game's code.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;

public record WorldCreationContext(WorldOptions options, Registry<LevelStem> datapackDimensions, WorldDimensions selectedDimensions,
        RegistryAccess.Frozen worldgenLoadContext, WorldDataConfiguration dataConfiguration) {
    /**
     * The overworld these settings create, with its generator and a RandomState for the seed. A generator that is
     * not noise-based gets the random state of the overworld noise settings, as its biomes need no climate.
     */
    public ServerLevel createOverworldLevel() {
        ChunkGenerator generator = this.selectedDimensions.bake(this.datapackDimensions).dimensions().getValueOrThrow(LevelStem.OVERWORLD).generator();
        NoiseGeneratorSettings settings = generator instanceof NoiseBasedChunkGenerator noiseBased
                ? noiseBased.generatorSettings().value()
                : this.worldgenLoadContext.lookupOrThrow(Registries.NOISE_SETTINGS).getValueOrThrow(NoiseGeneratorSettings.OVERWORLD);
        RandomState randomState = RandomState.create(settings, this.worldgenLoadContext.lookupOrThrow(Registries.NOISE), this.options.seed());
        return new ServerLevel(ResourceKey.create(Registries.DIMENSION, LevelStem.OVERWORLD.identifier()), generator, randomState);
    }
}
