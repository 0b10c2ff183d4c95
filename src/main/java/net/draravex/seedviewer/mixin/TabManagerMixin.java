package net.draravex.seedviewer.mixin;

import net.draravex.seedviewer.client.screen.createworld.SeedPreviewLifecycle;
import net.minecraft.client.gui.components.tabs.Tab;
import net.minecraft.client.gui.components.tabs.TabManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tells seed preview tabs when they are chosen or left, so a preview samples only while its tab
 * is the current one.
 */
@Mixin(TabManager.class)
public abstract class TabManagerMixin {
    /**
     * The tab being left is told before the switch; choosing the tab that is already current
     * leaves its preview running.
     */
    @Inject(method = "setCurrentTab", at = @At("HEAD"))
    private void seedviewer$deselectPreviousTab(Tab tab, boolean playClickSound, CallbackInfo callbackInfo) {
        // At HEAD the manager still holds the old tab, so this is the tab being left.
        Tab previous = ((TabManager) (Object) this).getCurrentTab();
        // A null previous tab fails the instanceof check, so the first selection deselects
        // nothing.
        if (previous != tab && previous instanceof SeedPreviewLifecycle lifecycle) {
            lifecycle.seedviewer$onDeselected();
        }
    }

    /**
     * The chosen tab is told after the switch, once its widgets are on the screen and laid out.
     */
    @Inject(method = "setCurrentTab", at = @At("TAIL"))
    private void seedviewer$selectNewTab(Tab tab, boolean playClickSound, CallbackInfo callbackInfo) {
        // This hook does not compare with the previous tab, so an implementation must tolerate
        // onSelected without an onDeselected before it.
        if (tab instanceof SeedPreviewLifecycle lifecycle) {
            lifecycle.seedviewer$onSelected();
        }
    }
}
