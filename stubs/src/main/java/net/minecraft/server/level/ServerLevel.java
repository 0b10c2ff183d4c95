// Stand-in for Minecraft's ServerLevel: a dimension with its generator and seeded random state; not the game's code.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerLevel extends Level {
    private final ServerChunkCache chunkSource;

    public ServerLevel(ResourceKey<Level> dimension, ChunkGenerator generator, RandomState randomState) {
        super(dimension);
        this.chunkSource = new ServerChunkCache(generator, randomState);
    }

    public ServerChunkCache getChunkSource() {
        return this.chunkSource;
    }
}
