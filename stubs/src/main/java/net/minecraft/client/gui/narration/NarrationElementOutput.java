// Stand-in for Minecraft's narration sink; the stand-in host narrates nothing. Not the game's code.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(NarratedElementType type, Component contents);
}
