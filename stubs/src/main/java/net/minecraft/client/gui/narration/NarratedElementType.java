// Stand-in for Minecraft's narration element kinds; not the game's code.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    TITLE
}
