// Stand-in for Minecraft's sound event constants; only the one the mod plays. Not the game's code.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class SoundEvents {
    public static final Holder.Reference<SoundEvent> UI_BUTTON_CLICK = register("ui.button.click");

    private SoundEvents() {
    }

    private static Holder.Reference<SoundEvent> register(String path) {
        Identifier id = Identifier.fromNamespaceAndPath("minecraft", path);
        ResourceKey<SoundEvent> key = ResourceKey.create(
                ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("minecraft", "sound_event")), id);
        return new Holder.Reference<>(key, new SoundEvent(id));
    }
}
