/*
 * Intercepts the client's global key handling so the seed preview key can share a binding with
 * keyFriends while a world is loaded and no screen is open.
 */
package net.draravex.seedviewer.mixin;

import com.mojang.blaze3d.platform.InputConstants;

import net.draravex.seedviewer.client.input.SeedViewerKeyMappings;
import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
public abstract class MinecraftMixin {
    @Inject(
            method = "handleGlobalKeyPress",
            at = @At("HEAD"),
            cancellable = true
    )
    private void seedviewer$allowConflictingOpenKey(
            InputConstants.Key input,
            boolean scanCodeQuery,
            CallbackInfoReturnable<Boolean> callbackInfo
    ) {
        Minecraft minecraft = (Minecraft) (Object) this;
        // All five conditions must hold, including input matching both OPEN_PREVIEW and
        // keyFriends; otherwise the original handling runs unchanged.
        if (scanCodeQuery
                && minecraft.level != null
                && minecraft.gui.screen() == null
                && SeedViewerKeyMappings.OPEN_PREVIEW.matches(input)
                && minecraft.options.keyFriends.matches(input)) {
            // Setting the return value cancels the method, so it returns false without running its
            // own handling.
            callbackInfo.setReturnValue(false);
        }
    }
}
