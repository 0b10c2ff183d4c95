// Stand-in for Minecraft's client options; only the key binding the mod reads. Not the game's code.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

public class Options {
    public final KeyMapping keyFriends = new KeyMapping("key.friends", InputConstants.Type.KEYSYM, InputConstants.KEY_P,
            new KeyMapping.Category(Identifier.fromNamespaceAndPath("minecraft", "misc")));
}
