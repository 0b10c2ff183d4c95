/*
 * Drives a one-worker TileScheduler with a stub sampler to check queue order, duplicate requests,
 * request epochs, cancellation and shutdown. Tile 0 is always submitted first and holds the worker
 * on a latch. Later submissions therefore wait in the queue, where their order and state can be
 * checked before release. Results are collected by polling, and the shared PreviewTileCache shows
 * which of them were stored.
 */
package net.draravex.seedviewer.client.tile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.draravex.seedviewer.client.cache.PreviewCacheEntry;
import net.draravex.seedviewer.client.cache.PreviewCacheKey;
import net.draravex.seedviewer.client.cache.PreviewTileCache;

import org.junit.jupiter.api.Test;

class TileSchedulerTest {
    /**
     * A thread-safe list, because the worker appends to it while the test thread reads it.
     */
    private final List<Integer> sampled = new CopyOnWriteArrayList<>();
    private final CountDownLatch release = new CountDownLatch(1);
    private final CountDownLatch blockerStarted = new CountDownLatch(1);
    private final PreviewTileCache cache = new PreviewTileCache(64);

    /** Tile 0 holds the single worker until release opens; every other tile records its x. */
    private final PreviewTileSampler sampler = (key, cacheKey, shouldContinue, progress) -> {
        if (key.tileX() == 0) {
            blockerStarted.countDown();
            try {
                // The five-second timeout keeps a failing test from holding the worker forever.
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
            }
        } else {
            sampled.add(key.tileX());
        }
        int samples = TileKey.TILE_PIXELS * TileKey.TILE_PIXELS;
        // Each tile returns a full-size scalar entry of zeros, so the scheduler has something to
        // store.
        return PreviewCacheEntry.scalar(cacheKey, new int[samples], new float[samples]);
    };

    private static TileKey key(int tileX) {
        return new TileKey("minecraft:overworld", tileX, 0, 64, 1, "noise_erosion", SamplingQuality.HIGH);
    }

    private void submit(TileScheduler scheduler, int tileX, int priority) {
        // Every submit passes the same two 0.0 arguments and this test's cache; only the tile and
        // the priority change.
        scheduler.submit(key(tileX), PreviewCacheKey.from(key(tileX), "world", "worldgen"), priority, 0.0, 0.0, sampler, cache);
    }

    private List<TileKey> drain(TileScheduler scheduler, int count) throws InterruptedException {
        List<TileKey> keys = new ArrayList<>();
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        // Polls until the wanted number of results arrives or five seconds pass, so a lost result
        // gives a short list instead of a hang.
        while (keys.size() < count && System.nanoTime() < deadline) {
            TileResult result = scheduler.pollCompleted();
            if (result == null) {
                Thread.sleep(5);
            } else {
                keys.add(result.key());
            }
        }
        return keys;
    }

    @Test
    void runsNewerRequestsFirstThenLowerPriorityThenOlderSequence() throws InterruptedException {
        try (TileScheduler scheduler = new TileScheduler(1)) {
            submit(scheduler, 0, 0);
            // Waiting for the blocker makes sure tile 0 is running, not queued, before the other
            // tiles arrive.
            assertTrue(blockerStarted.await(5, TimeUnit.SECONDS));
            submit(scheduler, 1, 5);
            submit(scheduler, 2, 1);
            submit(scheduler, 3, 1);
            // Tile 1 is requested a second time while its first request is still waiting.
            submit(scheduler, 1, 0);
            // A key already in flight is not queued twice.
            assertTrue(scheduler.isQueued(key(1)));

            release.countDown();
            // Four results: the blocker plus tiles 1, 2 and 3, with tile 1 counted once.
            assertEquals(4, drain(scheduler, 4).size());
            // Each waiting tile is sampled exactly once, and tile 1 runs after 2 and 3.
            assertEquals(List.of(2, 3, 1), sampled);
            // Once tile 1 has run, it is no longer reported as queued.
            assertFalse(scheduler.isQueued(key(1)));
            assertNotNull(cache.get(PreviewCacheKey.from(key(3), "world", "worldgen")));
        }
    }

    @Test
    void aNewRequestEpochDropsTheTilesStillQueuedForTheOldView() throws InterruptedException {
        try (TileScheduler scheduler = new TileScheduler(1)) {
            submit(scheduler, 0, 0);
            assertTrue(blockerStarted.await(5, TimeUnit.SECONDS));
            submit(scheduler, 1, 0);
            // Advancing the epoch marks the view that tile 1 was queued for as old.
            scheduler.advanceRequestEpoch();
            submit(scheduler, 2, 9);

            assertFalse(scheduler.isQueued(key(1)));
            release.countDown();
            // Waits for tile 0 and tile 2 to finish before the sampled list is read.
            drain(scheduler, 2);
            assertEquals(List.of(2), sampled);
        }
    }

    @Test
    void cancelStaleWorkDropsQueuedAndRunningTilesAndCloseStopsTheWorkers() throws InterruptedException {
        TileScheduler scheduler = new TileScheduler(1);
        submit(scheduler, 0, 0);
        assertTrue(blockerStarted.await(5, TimeUnit.SECONDS));
        submit(scheduler, 1, 0);

        // Cancelling while tile 0 is still running also drops the queued tile 1.
        scheduler.cancelStaleWork();
        release.countDown();
        // The sleep gives the released worker time to finish tile 0, and to run any queued work
        // that survived.
        Thread.sleep(100);

        assertFalse(scheduler.isQueued(key(1)));
        // No result is published for the cancelled running tile.
        assertNull(scheduler.pollCompleted());
        assertTrue(sampled.isEmpty());
        // The running tile finished after the cancel, so it is not stored either.
        assertNull(cache.get(PreviewCacheKey.from(key(0), "world", "worldgen")));

        scheduler.close();
        // Worker threads may take a moment to exit after close, so the count is polled for up to
        // five seconds.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        while (workerThreads() > 0 && System.nanoTime() < deadline) {
            Thread.sleep(10);
        }
        assertEquals(0, workerThreads());
    }

    static long workerThreads() {
        // Workers are found by thread name, so this counts the workers of every live scheduler in
        // the JVM, not just this test's.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.isAlive() && thread.getName().equals("Seed Viewer Tile Worker"))
                .count();
    }
}
