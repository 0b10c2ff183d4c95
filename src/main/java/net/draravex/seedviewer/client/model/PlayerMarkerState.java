/*
 * Captures where the player is and which way they face at a given partial tick, for drawing the
 * player marker on the map. It also captures the skin texture when the player is a client player.
 */
package net.draravex.seedviewer.client.model;

import java.util.Optional;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public record PlayerMarkerState(double worldX, double worldZ, float yawDegrees, @Nullable Identifier skinTexture) {
    /**
     * A null player yields an empty Optional instead of a state. The partialTick argument
     * interpolates both position and yaw between ticks.
     */
    public static Optional<PlayerMarkerState> from(@Nullable Player player, float partialTick) {
        if (player == null) {
            return Optional.empty();
        }

        Vec3 position = player.getPosition(partialTick);
        Identifier texture = null;

        // Only client-side players expose a skin; any other Player leaves skinTexture null, and
        // the renderer then draws its fallback marker.
        if (player instanceof AbstractClientPlayer clientPlayer) {
            texture = clientPlayer.getSkin().body().texturePath();
        }

        return Optional.of(new PlayerMarkerState(position.x(), position.z(), player.getViewYRot(partialTick), texture));
    }

    @Nullable
    @Override
    public Identifier skinTexture() {
        return this.skinTexture;
    }
}
