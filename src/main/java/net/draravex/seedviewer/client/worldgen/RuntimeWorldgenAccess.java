/*
 * Finds the integrated server's level for the client's current dimension, so worldgen data is
 * reachable only in singleplayer. It is empty with no client level, no integrated server, or no
 * server level for that dimension.
 */
package net.draravex.seedviewer.client.worldgen;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerLevel;

public final class RuntimeWorldgenAccess {
    private RuntimeWorldgenAccess() {
    }

    public static Optional<ServerLevel> currentIntegratedServerLevel() {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel clientLevel = minecraft.level;
        IntegratedServer integratedServer = minecraft.getSingleplayerServer();

        if (clientLevel == null || integratedServer == null) {
            return Optional.empty();
        }

        return Optional.ofNullable(integratedServer.getLevel(clientLevel.dimension()));
    }
}
