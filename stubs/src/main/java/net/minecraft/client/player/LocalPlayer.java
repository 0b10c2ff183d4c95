// Stand-in for Minecraft's local player: moved by the host; each tick keeps the last position for interpolation. Not the game's code.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(PlayerSkin skin) {
        super(skin);
    }

    /** Frames until the next tick move from the last position to this one. */
    public void moveTo(double x, double z, float yaw) {
        this.position = new Vec3(x, this.position.y(), z);
        this.yRot = yaw;
    }

    public void tick() {
        this.previousPosition = this.position;
        this.previousYRot = this.yRot;
    }
}
