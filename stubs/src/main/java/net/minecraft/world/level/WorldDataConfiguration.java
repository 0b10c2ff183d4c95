// Stand-in for Minecraft's WorldDataConfiguration: every data pack is enabled, so it holds nothing; not the game's code.
package net.minecraft.world.level;

public record WorldDataConfiguration() {
    public static final WorldDataConfiguration DEFAULT = new WorldDataConfiguration();
}
