/*
 * Gives other code a Mixin invoker for the world creation screen's data-pack selection lookup,
 * which returns a path paired with a pack repository.
 */
package net.draravex.seedviewer.mixin;

import com.mojang.datafixers.util.Pair;

import java.nio.file.Path;

import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.level.WorldDataConfiguration;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(CreateWorldScreen.class)
public interface CreateWorldScreenAccessor {

    /**
     * Marked nullable, so every caller must handle a missing pair.
     */
    @Invoker("getDataPackSelectionSettings")
    @Nullable
    Pair<Path, PackRepository> seedviewer$getDataPackSelectionSettings(WorldDataConfiguration dataConfiguration);
}
