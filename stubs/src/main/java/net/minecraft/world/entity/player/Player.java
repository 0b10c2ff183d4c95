// Stand-in for Minecraft's player entity: position and facing, interpolated between ticks. Not the game's code.
package net.minecraft.world.entity.player;

import net.minecraft.world.phys.Vec3;

/**
 * Lerps from the previous to the current tick state by the partial tick: 0 gives previous, 1
 * current.
 */
public abstract class Player {
    protected Vec3 position = new Vec3(0.0, 0.0, 0.0);
    protected Vec3 previousPosition = this.position;
    protected float yRot;
    protected float previousYRot;

    public final Vec3 getPosition(float partialTick) {
        return new Vec3(
                this.previousPosition.x() + (this.position.x() - this.previousPosition.x()) * partialTick,
                this.previousPosition.y() + (this.position.y() - this.previousPosition.y()) * partialTick,
                this.previousPosition.z() + (this.position.z() - this.previousPosition.z()) * partialTick);
    }

    public float getViewYRot(float partialTick) {
        return this.previousYRot + (this.yRot - this.previousYRot) * partialTick;
    }
}
