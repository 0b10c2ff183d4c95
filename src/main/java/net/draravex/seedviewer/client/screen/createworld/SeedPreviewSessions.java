/*
 * Keeps a process-wide, thread-safe set of live preview sessions so that all of them can be
 * deselected at once when the create-world screen is left.
 */
package net.draravex.seedviewer.client.screen.createworld;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;

public final class SeedPreviewSessions {
    private static final Set<SeedPreviewLifecycle> ACTIVE = ConcurrentHashMap.newKeySet();

    private SeedPreviewSessions() {
    }

    public static void register(SeedPreviewLifecycle session) {
        ACTIVE.add(session);
    }

    public static void unregister(SeedPreviewLifecycle session) {
        ACTIVE.remove(session);
    }

    public static void closeAll() {
        // Looping over a snapshot array means callbacks that register or unregister sessions do
        // not change which sessions this loop visits.
        for (SeedPreviewLifecycle session : ACTIVE.toArray(SeedPreviewLifecycle[]::new)) {
            session.seedviewer$onDeselected();
        }
        ACTIVE.clear();
    }

    /**
     * Any screen that is not a CreateWorldScreen ends every session, including null, since
     * instanceof is false for null.
     */
    public static void closeWhenCreateWorldScreenClosed(Screen screen) {
        if (!(screen instanceof CreateWorldScreen)) {
            closeAll();
        }
    }
}
