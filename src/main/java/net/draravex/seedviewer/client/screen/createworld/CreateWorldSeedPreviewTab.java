/*
 * Wraps one SeedPreviewWidget as a tab of the create-world screen. The constructor places the
 * widget in the tab's grid, and layout hands it the whole tab area. Select, deselect and close
 * calls are passed straight to the widget.
 */
package net.draravex.seedviewer.client.screen.createworld;

import net.minecraft.client.gui.components.tabs.GridLayoutTab;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.network.chat.Component;

public final class CreateWorldSeedPreviewTab extends GridLayoutTab implements SeedPreviewLifecycle, AutoCloseable {
    private static final Component TITLE = Component.literal("Seed Viewer");

    private final SeedPreviewWidget widget;

    public CreateWorldSeedPreviewTab(CreateWorldScreen screen) {
        super(TITLE);
        this.widget = new SeedPreviewWidget(screen, screen.getUiState());
        this.layout.addChild(this.widget, 0, 0);
    }

    @Override
    public void doLayout(ScreenRectangle rectangle) {
        // Width and height are clamped to at least 1, so a zero or negative tab area still gives
        // the widget a 1 by 1 size rather than an empty one.
        this.widget.setRectangle(Math.max(1, rectangle.width()),
                Math.max(1, rectangle.height()), rectangle.left(), rectangle.top());
    }

    @Override
    public void seedviewer$onSelected() {
        this.widget.seedviewer$onSelected();
    }

    @Override
    public void seedviewer$onDeselected() {
        this.widget.seedviewer$onDeselected();
    }

    @Override
    public void close() {
        this.widget.close();
    }
}
