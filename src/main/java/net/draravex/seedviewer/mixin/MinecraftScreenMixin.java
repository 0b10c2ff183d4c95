package net.draravex.seedviewer.mixin;

import net.draravex.seedviewer.client.screen.createworld.SeedPreviewSessions;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stops create-world previews when the game moves to any other screen, including none at all.
 */
@Mixin(Minecraft.class)
public abstract class MinecraftScreenMixin {
    /**
     * Runs before the new screen is shown, so no preview keeps sampling behind it; setting the
     * create-world screen again keeps its previews.
     */
    @Inject(method = "setScreen", at = @At("HEAD"))
    private void seedviewer$closePreviewsForNewScreen(@Nullable Screen screen, CallbackInfo callbackInfo) {
        // The incoming screen is passed, not the one being replaced, so a return to the
        // create-world screen can be told apart from leaving it; null means no screen follows.
        SeedPreviewSessions.closeWhenCreateWorldScreenClosed(screen);
    }
}
