// Stand-in for Minecraft's client-side player; only its skin for now. Not the game's code.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;

public abstract class AbstractClientPlayer extends Player {
    private final PlayerSkin skin;

    protected AbstractClientPlayer(PlayerSkin skin) {
        this.skin = skin;
    }

    public PlayerSkin getSkin() {
        return this.skin;
    }
}
