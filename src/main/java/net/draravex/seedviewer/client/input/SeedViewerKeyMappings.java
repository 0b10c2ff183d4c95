package net.draravex.seedviewer.client.input;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

public final class SeedViewerKeyMappings {
    public static final KeyMapping.Category CATEGORY =
            new KeyMapping.Category(Identifier.fromNamespaceAndPath("seedviewer", "main"));

    public static final KeyMapping OPEN_PREVIEW = new KeyMapping(
            "key.seedviewer.open_preview",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_I,
            CATEGORY
    );

    /**
     * Private constructor, because the class only carries static constants.
     */
    private SeedViewerKeyMappings() {
    }
}
