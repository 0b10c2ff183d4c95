package net.draravex.seedviewer.client.cache;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * A bounded, least-recently-used store of sampled tiles shared by the render thread and the tile
 * workers. invalidate() empties it and moves to a new generation; work that began in an older
 * generation can no longer store its result.
 */
public final class PreviewTileCache {
    private final Map<PreviewCacheKey, PreviewCacheEntry> entries;
    /**
     * Volatile, so generation() and isCurrentGeneration see an invalidate at once even though they
     * take no lock.
     */
    private volatile long generation;

    public PreviewTileCache(int maxEntries) {
        // Access order makes the first entry the least recently used one.
        this.entries = new LinkedHashMap<>(16, 0.75F, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<PreviewCacheKey, PreviewCacheEntry> eldest) {
                // Runs after each put and removes one entry once size passes maxEntries.
                return this.size() > maxEntries;
            }
        };
    }

    public long generation() {
        return this.generation;
    }

    public boolean isCurrentGeneration(long generation) {
        return this.generation == generation;
    }

    /**
     * Even get takes the lock, because in access order it moves the entry to the end.
     */
    public synchronized @Nullable PreviewCacheEntry get(PreviewCacheKey key) {
        return this.entries.get(key);
    }

    /**
     * Stores the entry under its own key only while the given generation is still current; the
     * check and the put are one step.
     */
    public synchronized boolean putIfGeneration(long generation, PreviewCacheEntry entry) {
        if (generation != this.generation || entry == null) {
            return false;
        }
        this.entries.put(entry.key(), entry);
        return true;
    }

    public synchronized void invalidate() {
        // Both steps happen under the lock, so a put waiting on it with the old generation is
        // refused.
        this.generation++;
        this.entries.clear();
    }
}
