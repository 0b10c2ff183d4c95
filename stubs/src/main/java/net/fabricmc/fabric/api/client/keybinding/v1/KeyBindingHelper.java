// Stand-in for the Fabric API's key binding registration: adds the mapping to the stand-in's options. Not Fabric's code.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    public static KeyMapping registerKeyBinding(KeyMapping keyMapping) {
        Minecraft.getInstance().options.addKeyMapping(keyMapping);
        return keyMapping;
    }
}
