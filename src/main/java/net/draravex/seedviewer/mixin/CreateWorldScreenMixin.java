/*
 * Adds a seed preview tab to the world creation screen and shuts preview work down whenever the
 * screen reinitialises, closes or pops. One tab is built per screen instance and appended after
 * the built-in tabs each time init builds the tab bar. Before each init the tab and all preview
 * sessions are closed, and the two exit paths also clear interned biome samples.
 */
package net.draravex.seedviewer.mixin;

import net.draravex.seedviewer.client.screen.createworld.CreateWorldSeedPreviewTab;
import net.draravex.seedviewer.client.screen.createworld.SeedPreviewSessions;
import net.draravex.seedviewer.client.tile.BiomeSample;
import net.minecraft.client.gui.components.tabs.Tab;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CreateWorldScreen.class)
public abstract class CreateWorldScreenMixin {
    /**
     * Held across init calls so repeated inits append the same tab rather than a fresh one.
     */
    @Unique
    private CreateWorldSeedPreviewTab seedviewer$seedPreviewTab;

    /**
     * Runs before init re-adds the tab, so preview work from the previous layout stops first.
     */
    @Inject(method = "init", at = @At("HEAD"))
    private void seedviewer$closePreviewBeforeReinit(CallbackInfo callbackInfo) {
        this.seedviewer$closeSeedPreview();
    }

    @ModifyArg(
            method = "init",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/components/tabs/MenuTabBar$Builder;addTabs([Lnet/minecraft/client/gui/components/tabs/Tab;)Lnet/minecraft/client/gui/components/tabs/MenuTabBar$Builder;"
            ),
            index = 0
    )
    private Tab[] seedviewer$appendSeedPreviewTab(Tab[] tabs) {
        // Created lazily on the first init, when the screen instance can be passed in.
        if (this.seedviewer$seedPreviewTab == null) {
            this.seedviewer$seedPreviewTab = new CreateWorldSeedPreviewTab((CreateWorldScreen) (Object) this);
        }

        // Copies the original tabs and places the preview tab last, e.g. three built-in tabs give
        // a four-element array with the preview at index 3.
        Tab[] extended = new Tab[tabs.length + 1];
        System.arraycopy(tabs, 0, extended, 0, tabs.length);
        extended[tabs.length] = this.seedviewer$seedPreviewTab;
        return extended;
    }

    @Inject(method = "onClose", at = @At("HEAD"))
    private void seedviewer$closePreviewOnClose(CallbackInfo callbackInfo) {
        this.seedviewer$closeSeedPreview();
        // Interned samples are cleared only on exit paths, not on reinit.
        BiomeSample.clearInterned();
    }

    @Inject(
            method = "popScreen",
            at = @At("HEAD")
    )
    private void seedviewer$closePreviewOnPop(CallbackInfo callbackInfo) {
        this.seedviewer$closeSeedPreview();
        BiomeSample.clearInterned();
    }

    @Unique
    private void seedviewer$closeSeedPreview() {
        if (this.seedviewer$seedPreviewTab != null) {
            this.seedviewer$seedPreviewTab.close();
        }

        // Closes every session, not just this tab's, and runs even when no tab was ever created.
        SeedPreviewSessions.closeAll();
    }
}
