// Stand-in for Minecraft's LevelStem (a dimension's generator); not the game's code.
package net.minecraft.world.level.dimension;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.chunk.ChunkGenerator;

/**
 * Unlike Minecraft's LevelStem, this carries no dimension type.
 */
public record LevelStem(ChunkGenerator generator) {
    public static final ResourceKey<LevelStem> OVERWORLD =
            ResourceKey.create(Registries.LEVEL_STEM, Identifier.fromNamespaceAndPath("minecraft", "overworld"));
}
