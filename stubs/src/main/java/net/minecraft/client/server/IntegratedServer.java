// Stand-in for Minecraft's singleplayer server; only its level lookup for now. Not the game's code.
package net.minecraft.client.server;

import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class IntegratedServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels;

    public IntegratedServer(Map<ResourceKey<Level>, ServerLevel> levels) {
        this.levels = Map.copyOf(levels);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return this.levels.get(dimension);
    }
}
