// Stand-in for Minecraft's WorldDimensions (the dimensions chosen on the Create World screen); not the game's code.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Lifecycle;

import java.util.Map;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.dimension.LevelStem;

public record WorldDimensions(Map<ResourceKey<LevelStem>, LevelStem> dimensions) {
    /** The base dimensions with these laid over them (a chosen dimension replaces a base one of the same key). */
    public Complete bake(Registry<LevelStem> baseDimensions) {
        MappedRegistry<LevelStem> all = new MappedRegistry<>(Registries.LEVEL_STEM, Lifecycle.stable());
        baseDimensions.entrySet().forEach(entry -> all.register(entry.getKey(), entry.getValue()));
        this.dimensions.forEach(all::register);
        return new Complete(all.freeze());
    }

    public record Complete(Registry<LevelStem> dimensions) {
    }
}
