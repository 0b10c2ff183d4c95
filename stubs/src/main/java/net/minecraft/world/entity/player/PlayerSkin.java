// Stand-in for Minecraft's player skin record; only the body texture. Not the game's code.
package net.minecraft.world.entity.player;

import net.minecraft.core.ClientAsset;

public record PlayerSkin(ClientAsset.Texture body) {
}
