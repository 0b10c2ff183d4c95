/*
 * Callbacks a preview gets when its tab gains or loses selection.
 */
package net.draravex.seedviewer.client.screen.createworld;

public interface SeedPreviewLifecycle {
    void seedviewer$onSelected();

    void seedviewer$onDeselected();
}
