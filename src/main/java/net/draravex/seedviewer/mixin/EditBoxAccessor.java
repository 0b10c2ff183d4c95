/*
 * Mixin accessors let other code set an edit box's display scroll position and read its highlight
 * position.
 */
package net.draravex.seedviewer.mixin;

import net.minecraft.client.gui.components.EditBox;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(EditBox.class)
public interface EditBoxAccessor {
    @Accessor("displayPos")
    void seedviewer$setDisplayPosition(int position);

    @Accessor("highlightPos")
    int seedviewer$getHighlightPosition();
}
