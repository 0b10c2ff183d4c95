// Stand-in for Minecraft's singleplayer server: its levels and the data packs the world was created with. Not the game's code.
package net.minecraft.client.server;

import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class IntegratedServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels;
    private final ResourceManager resourceManager;

    public IntegratedServer(Map<ResourceKey<Level>, ServerLevel> levels, ResourceManager resourceManager) {
        this.levels = Map.copyOf(levels);
        this.resourceManager = resourceManager;
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return this.levels.get(dimension);
    }

    /** The selected data packs, open while the world runs. */
    public ResourceManager getResourceManager() {
        return this.resourceManager;
    }
}
