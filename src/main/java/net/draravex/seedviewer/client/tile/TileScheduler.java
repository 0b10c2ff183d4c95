/*
 * Runs preview tile work on a fixed-size pool whose queue orders tasks by newest request epoch,
 * then lowest priority value, then submission order. Callers submit a tile either for sampling or
 * for derivation from cached data. A sampling start task either samples the whole tile itself or
 * splits it into regions, which a shared assembly hands out nearest-to-focus first to a bounded
 * number of region-task chains. Results and partial updates go into a completed queue that the
 * caller drains with pollCompleted, while a progress map and a set of reserved keys track each
 * tile from submission until its last task ends. Every task records the scheduler and cache
 * generations it was created under and stops or skips publishing once either has moved on.
 */
package net.draravex.seedviewer.client.tile;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import net.draravex.seedviewer.SeedViewer;
import net.draravex.seedviewer.client.cache.PreviewCacheEntry;
import net.draravex.seedviewer.client.cache.PreviewCacheKey;
import net.draravex.seedviewer.client.cache.PreviewTileCache;
import net.draravex.seedviewer.client.cache.PreviewTileDerivation;

/**
 * Priority scheduler executing preview-specific tile tasks.
 *
 * <p>Tiles are sampled through {@link PreviewTileSampler} and stored in {@link PreviewTileCache}
 * using the generation captured when the tile request was created.</p>
 */
public final class TileScheduler implements AutoCloseable {
    /**
     * Bounds how many tile keys may be reserved at once: the limit is two per core worker, kept
     * between 8 and 64, so 2 workers allow 8 keys, 6 allow 12 and 40 allow 64.
     */
    private static final int MIN_QUEUED_REQUESTS = 8;
    private static final int MAX_QUEUED_REQUESTS = 64;
    private static final int QUEUED_REQUESTS_PER_WORKER = 2;
    /**
     * Caps how many region-task chains one tile may start; the core pool size and the tile's
     * region count can lower it further.
     */
    private static final int REGION_WORKERS_PER_TILE = 16;
    private static final long FAILURE_LOG_INTERVAL_NANOS = TimeUnit.SECONDS.toNanos(1);
    /**
     * Static, so the once-per-second failure log is shared by every scheduler; starting one
     * interval in the past lets the very first failure be logged at once.
     */
    private static final AtomicLong lastFailureLogNanos = new AtomicLong(System.nanoTime() - FAILURE_LOG_INTERVAL_NANOS);
    private final ThreadPoolExecutor executor;
    /**
     * Filled by worker threads and drained by pollCompleted on the caller's thread; entries are
     * either finished results or assembly updates that are built only when drained.
     */
    private final ConcurrentLinkedQueue<CompletedUpdate> completed = new ConcurrentLinkedQueue<>();
    /**
     * Per-key fraction in [0, 1]; absent keys read as 0 through progress(key).
     */
    private final Map<TileKey, Float> progress = new ConcurrentHashMap<>();
    /**
     * Holds keys from submission until their last task ends, running ones included; guarded by
     * synchronizing on the set itself, since HashSet is not thread-safe. It serves both as
     * duplicate suppression and as the in-flight count the queue limit is checked against.
     */
    private final Set<TileKey> queued = new HashSet<>();
    /**
     * Monotonic counter that gives tasks with equal epoch and priority first-in, first-out order.
     */
    private final AtomicInteger sequence = new AtomicInteger();
    /**
     * Raised by advanceRequestEpoch; the queue runs tasks of a higher epoch before any task of a
     * lower one.
     */
    private final AtomicInteger requestEpoch = new AtomicInteger();
    /**
     * Volatile, so workers see a bump from cancelStaleWork; tasks compare it with the value they
     * captured at creation.
     */
    private volatile int generation = 1;
    /**
     * Core and maximum size are equal, so no extra threads are made when work piles up; the
     * priority queue is unbounded past its initial capacity of 64, so execute rejects tasks only
     * after shutdown.
     */
    public TileScheduler(int workerLimit) {
        int workers = clampWorkerLimit(workerLimit);
        this.executor = new ThreadPoolExecutor(
                workers,
                workers,
                15L,
                TimeUnit.SECONDS,
                new PriorityBlockingQueue<>(
                        MAX_QUEUED_REQUESTS,
                        (left, right) -> {
                            // Every task handed to this executor implements PrioritizedTask, which
                            // these casts rely on.
                            PrioritizedTask a = (PrioritizedTask) left;
                            PrioritizedTask b = (PrioritizedTask) right;
                            // The arguments are reversed, so a higher epoch sorts first and work
                            // for the newest request round runs before older work.
                            int epochCompare = Integer.compare(b.epoch(), a.epoch());
                            if (epochCompare != 0) {
                                return epochCompare;
                            }

                            // Within one epoch a lower priority value runs first, and equal
                            // priorities fall back to the earlier sequence number.
                            int priorityCompare = Integer.compare(a.priority(), b.priority());
                            return priorityCompare != 0
                                    ? priorityCompare
                                    : Integer.compare(a.sequence(), b.sequence());
                        }
                ),
                runnable -> {
                    Thread thread = new Thread(runnable, "Seed Viewer Tile Worker");
                    // Daemon workers do not keep the JVM alive, and one step below normal priority
                    // leaves the caller's threads ahead of tile work.
                    thread.setDaemon(true);
                    thread.setPriority(Math.max(Thread.MIN_PRIORITY, Thread.NORM_PRIORITY - 1));
                    return thread;
                }
        );
        // With core timeout allowed, idle workers exit after 15 seconds; prestarting creates them
        // all now, so the first tiles do not wait for thread creation.
        this.executor.allowCoreThreadTimeOut(true);
        this.executor.prestartAllCoreThreads();
    }

    /**
     * Half the processor count rounded up, at least 1: 8 processors give 4, 3 give 2 and 1 gives
     * 1.
     */
    public static int defaultWorkerLimit() {
        return Math.max(1, (maxConfigurableWorkers() + 1) / 2);
    }

    public static int maxConfigurableWorkers() {
        int processors = Runtime.getRuntime().availableProcessors();
        return Math.max(1, processors);
    }

    /**
     * Clamps into [1, processor count]: 0 or a negative value becomes 1, and 64 on an 8-processor
     * machine becomes 8.
     */
    public static int clampWorkerLimit(int workerLimit) {
        return Math.max(1, Math.min(maxConfigurableWorkers(), workerLimit));
    }

    public int generation() {
        return this.generation;
    }

    /**
     * Drops queued start tasks from any earlier epoch and releases their keys and progress.
     * Running tasks, and region or derivation tasks already queued, are left alone. The queue
     * iterator is weakly consistent, so tasks a worker takes during the loop are simply not
     * removed.
     */
    public void advanceRequestEpoch() {
        int currentEpoch = this.requestEpoch.incrementAndGet();
        for (Runnable task : this.executor.getQueue()) {
            // Only start tasks are removed: they hold their key reservation directly, while region
            // tasks share theirs through an assembly whose worker count would never reach zero if
            // one were dropped.
            if (!(task instanceof TileStartTask start) || start.epoch == currentEpoch) {
                continue;
            }
            // The key is released only when this call actually took the task out; a task a worker
            // already claimed releases its own key.
            if (this.executor.remove(start)) {
                synchronized (this.queued) {
                    this.queued.remove(start.key);
                }
                this.progress.remove(start.key);
            }
        }
    }

    /**
     * Resize order matters: ThreadPoolExecutor rejects a core size above the maximum and a maximum
     * below the core, so growing raises the maximum first and shrinking lowers the core first.
     */
    public void setWorkerLimit(int workerLimit) {
        int workers = clampWorkerLimit(workerLimit);
        int current = this.executor.getCorePoolSize();
        if (workers == current) {
            return;
        }

        if (workers > current) {
            this.executor.setMaximumPoolSize(workers);
            this.executor.setCorePoolSize(workers);
        } else {
            this.executor.setCorePoolSize(workers);
            this.executor.setMaximumPoolSize(workers);
        }
        // Starts any missing core threads at once; after shrinking, the executor retires surplus
        // threads itself.
        this.executor.prestartAllCoreThreads();
    }

    /**
     * Queues one whole-tile request unless the key is already reserved or the limit is reached, in
     * which case it returns without queuing anything. The task captures the current epoch,
     * scheduler generation and cache generation, so a later change to any of them makes it sort
     * lower or go stale.
     */
    public void submit(
            TileKey key,
            PreviewCacheKey cacheKey,
            int priority,
            double focusTileX,
            double focusTileZ,
            PreviewTileSampler sampler,
            PreviewTileCache previewCache
    ) {
        // The check and the insert share one lock, so two threads cannot both add the same key or
        // both pass a limit that allows only one more.
        synchronized (this.queued) {
            int queueLimit = Math.max(
                    MIN_QUEUED_REQUESTS,
                    Math.min(MAX_QUEUED_REQUESTS, this.executor.getCorePoolSize() * QUEUED_REQUESTS_PER_WORKER)
            );
            if (this.queued.contains(key) || this.queued.size() >= queueLimit) {
                return;
            }
            this.queued.add(key);
        }

        // Set before execute, so a fast worker's later progress writes are not overwritten by this
        // initial 0.
        this.progress.put(key, 0.0F);
        try {
            this.executor.execute(new TileStartTask(
                    key,
                    cacheKey,
                    this.requestEpoch.get(),
                    priority,
                    this.sequence.incrementAndGet(),
                    this.generation,
                    previewCache.generation(),
                    focusTileX,
                    focusTileZ,
                    sampler,
                    previewCache
            ));
        } catch (RejectedExecutionException ignored) {
            // Rolls back the reservation after rejection, which with this unbounded queue happens
            // only once the pool has shut down.
            synchronized (this.queued) {
                this.queued.remove(key);
            }
            this.progress.remove(key);
        }
    }

    /**
     * Same reservation, limit and rollback rules as submit, but the task builds the entry from
     * data already in the preview cache instead of sampling.
     */
    public void submitDerivation(
            TileKey key,
            PreviewCacheKey cacheKey,
            int priority,
            PreviewTileCache previewCache
    ) {
        synchronized (this.queued) {
            int queueLimit = Math.max(
                    MIN_QUEUED_REQUESTS,
                    Math.min(MAX_QUEUED_REQUESTS, this.executor.getCorePoolSize() * QUEUED_REQUESTS_PER_WORKER)
            );
            if (this.queued.contains(key) || this.queued.size() >= queueLimit) {
                return;
            }
            this.queued.add(key);
        }

        this.progress.put(key, 0.0F);
        try {
            this.executor.execute(new TileDerivationTask(
                    key,
                    cacheKey,
                    this.requestEpoch.get(),
                    priority,
                    this.sequence.incrementAndGet(),
                    this.generation,
                    previewCache.generation(),
                    previewCache
            ));
        } catch (RejectedExecutionException ignored) {
            synchronized (this.queued) {
                this.queued.remove(key);
            }
            this.progress.remove(key);
        }
    }

    /**
     * Publishes an entry the caller already has without running a task. It is stamped with the
     * current scheduler generation and marked complete, so pollCompleted clears this key's
     * progress when it returns it; the reserved-key set is not touched.
     */
    public void publishCached(TileKey key, PreviewCacheEntry entry, long cacheGeneration) {
        this.progress.put(key, 1.0F);
        this.completed.add(new ImmediateUpdate(TileResult.complete(key, this.generation, cacheGeneration, entry)));
    }

    /**
     * Returns at most one result per call, or null once the queue is empty, so callers loop until
     * null. Assembly updates that find no new regions yield null and are skipped here rather than
     * returned.
     */
    public TileResult pollCompleted() {
        CompletedUpdate update;
        while ((update = this.completed.poll()) != null) {
            TileResult result = update.drain();
            if (result == null) {
                continue;
            }
            // Progress is dropped only for complete results of the current generation. Partial
            // results keep their fraction for the progress display, and a stale result leaves the
            // progress of a newer request for the same key alone.
            if (result.complete() && result.generation() == this.generation) {
                this.progress.remove(result.key());
            }
            return result;
        }
        return null;
    }

    /**
     * Unknown keys report 0, the same as a key that was just submitted.
     */
    public float progress(TileKey key) {
        return this.progress.getOrDefault(key, 0.0F);
    }

    public boolean isQueued(TileKey key) {
        synchronized (this.queued) {
            return this.queued.contains(key);
        }
    }

    public void cancelStaleWork() {
        // Bumping the generation makes every running task fail its generation checks and stop
        // without publishing. Tasks removed by clear never run their finally blocks, so the queued
        // set and progress are cleared here instead; running tasks of the old generation leave
        // them alone, since a newer request may already hold the same key.
        this.generation++;
        this.executor.getQueue().clear();
        synchronized (this.queued) {
            this.queued.clear();
        }
        // Results and assembly updates produced before the bump but not yet polled are discarded
        // too.
        this.completed.clear();
        this.progress.clear();
    }

    @Override
    public void close() {
        // Cancels first, so running tasks see the new generation and stop without publishing, then
        // shutdownNow interrupts the workers; later submit calls are rejected and rolled back.
        cancelStaleWork();
        this.executor.shutdownNow();
    }

    /**
     * A completed-queue entry that produces its result only when polled; returning null means
     * there is nothing to report, and pollCompleted moves on.
     */
    @FunctionalInterface
    private interface CompletedUpdate {
        TileResult drain();
    }

    /**
     * Wraps a result that was already built when the tile was published.
     */
    private record ImmediateUpdate(TileResult result) implements CompletedUpdate {
        @Override
        public TileResult drain() {
            return this.result;
        }
    }

    /**
     * Ordering keys read by the executor's comparator; every task type queued here implements it.
     */
    private interface PrioritizedTask extends Runnable {
        int epoch();

        int priority();

        int sequence();
    }

    /**
     * Limits failure logging to one warning per second, and failures in between are dropped. The
     * compare-and-set lets only one of several threads failing at the same moment write the log; a
     * thread that loses the race just returns.
     */
    private static void reportSamplingFailure(TileKey key, RuntimeException exception) {
        long now = System.nanoTime();
        long last = lastFailureLogNanos.get();
        if ((now - last) < FAILURE_LOG_INTERVAL_NANOS || !lastFailureLogNanos.compareAndSet(last, now)) {
            return;
        }
        SeedViewer.LOGGER.warn("Seed preview tile sampling failed for {}", key, exception);
    }

    /**
     * Returns region indices sorted by the squared distance from each region's centre to the focus
     * point, nearest first, with ties broken by the lower index. It uses insertion sort on an
     * index array against precomputed distances. Example: distances [2.0, 0.5, 2.0, 1.0] for
     * regions 0 to 3 give the order [1, 3, 0, 2].
     */
    private static int[] orderedRegions(TileKey key, int regionCount, double focusTileX, double focusTileZ) {
        int[] ordered = new int[regionCount];
        double[] distances = new double[regionCount];
        for (int index = 0; index < regionCount; index++) {
            ordered[index] = index;
            distances[index] = regionDistanceSquared(key, index, focusTileX, focusTileZ);
        }

        for (int index = 1; index < regionCount; index++) {
            int region = ordered[index];
            double distance = distances[region];
            int cursor = index - 1;
            while (cursor >= 0
                    && (distances[ordered[cursor]] > distance
                    || (distances[ordered[cursor]] == distance && ordered[cursor] > region))) {
                ordered[cursor + 1] = ordered[cursor];
                cursor--;
            }
            ordered[cursor + 1] = region;
        }
        return ordered;
    }

    /**
     * Works in tile units: the region's pixel centre is divided by TILE_PIXELS and added to the
     * tile coordinate, so a region spanning the left half of tile 3 has centre X 3.25. The squared
     * distance is enough for ordering and needs no square root.
     */
    private static double regionDistanceSquared(
            TileKey key,
            int regionIndex,
            double focusTileX,
            double focusTileZ
    ) {
        TileRegion region = TileRegion.fromIndex(regionIndex);
        double centerX = key.tileX()
                + (region.x() + region.width() * 0.5D) / TileKey.TILE_PIXELS;
        double centerZ = key.tileZ()
                + (region.z() + region.height() * 0.5D) / TileKey.TILE_PIXELS;
        double dx = centerX - focusTileX;
        double dz = centerZ - focusTileZ;
        return dx * dx + dz * dz;
    }

    /**
     * Samples a whole tile in one pass. It is built only by TileStartTask when there is no region
     * split or only one region, and it runs inline on that task's thread instead of being queued.
     */
    private final class TileTask implements PrioritizedTask {
        private final TileKey key;
        private final PreviewCacheKey cacheKey;
        private final int epoch;
        private final int priority;
        private final int sequence;
        private final int generationAtStart;
        private final long cacheGenerationAtStart;
        private final PreviewTileSampler sampler;
        private final PreviewTileCache previewCache;

        private TileTask(
                TileKey key,
                PreviewCacheKey cacheKey,
                int epoch,
                int priority,
                int sequence,
                int generationAtStart,
                long cacheGenerationAtStart,
                PreviewTileSampler sampler,
                PreviewTileCache previewCache
        ) {
            this.key = key;
            this.cacheKey = cacheKey;
            this.epoch = epoch;
            this.priority = priority;
            this.sequence = sequence;
            this.generationAtStart = generationAtStart;
            this.cacheGenerationAtStart = cacheGenerationAtStart;
            this.sampler = sampler;
            this.previewCache = previewCache;
        }

        @Override
        public int epoch() {
            return this.epoch;
        }

        @Override
        public int priority() {
            return this.priority;
        }

        @Override
        public int sequence() {
            return this.sequence;
        }

        @Override
        public void run() {
            // Tracks whether progress must be kept for pollCompleted to clear along with the
            // result.
            boolean published = false;
            try {
                // Skips the work if either generation moved on while the task waited in the queue.
                if (this.generationAtStart != TileScheduler.this.generation
                        || !this.previewCache.isCurrentGeneration(this.cacheGenerationAtStart)) {
                    return;
                }

                // The supplier lets the sampler stop early once either generation changes;
                // progress callbacks go through previewProgress, which ignores them once the task
                // is stale.
                PreviewCacheEntry entry = this.sampler.sample(
                        this.key,
                        this.cacheKey,
                        () -> this.generationAtStart == TileScheduler.this.generation
                                && this.previewCache.isCurrentGeneration(this.cacheGenerationAtStart),
                        this::previewProgress
                );
                // A null entry publishes nothing; the finally block still releases the key and its
                // progress.
                if (entry == null) {
                    return;
                }

                // Rechecks after sampling, which may have taken a while; putIfGeneration also
                // makes the cache store conditional on its own generation, and only a stored entry
                // is announced.
                if (this.generationAtStart == TileScheduler.this.generation
                        && this.previewCache.isCurrentGeneration(this.cacheGenerationAtStart)
                        && this.previewCache.putIfGeneration(this.cacheGenerationAtStart, entry)) {
                    TileScheduler.this.progress.put(this.key, 1.0F);
                    TileScheduler.this.completed.add(new ImmediateUpdate(TileResult.complete(
                            this.key,
                            this.generationAtStart,
                            this.cacheGenerationAtStart,
                            entry
                    )));
                    published = true;
                }
            } catch (RuntimeException exception) {
                reportSamplingFailure(this.key, exception);
            } finally {
                // Only the generation that reserved the key releases it; after cancelStaleWork a
                // newer request may hold the same key, and its reservation must survive.
                if (this.generationAtStart == TileScheduler.this.generation) {
                    synchronized (TileScheduler.this.queued) {
                        TileScheduler.this.queued.remove(this.key);
                    }
                    // On success, progress stays at 1 until pollCompleted removes it together with
                    // the result.
                    if (!published) {
                        TileScheduler.this.progress.remove(this.key);
                    }
                }
            }
        }

        /**
         * Clamps sampler progress to [0, 1]: 1.3 becomes 1 and -0.2 becomes 0.
         */
        private void previewProgress(float value) {
            if (this.generationAtStart != TileScheduler.this.generation
                    || !this.previewCache.isCurrentGeneration(this.cacheGenerationAtStart)) {
                return;
            }
            TileScheduler.this.progress.put(this.key, Math.max(0.0F, Math.min(1.0F, value)));
        }
    }

    /**
     * The first task queued for a sampled tile; it chooses between sampling the whole tile inline
     * and splitting it into regions sampled by several chained tasks.
     */
    private final class TileStartTask implements PrioritizedTask {
        private final TileKey key;
        private final PreviewCacheKey cacheKey;
        private final int epoch;
        private final int priority;
        private final int sequence;
        private final int generationAtStart;
        private final long cacheGenerationAtStart;
        private final double focusTileX;
        private final double focusTileZ;
        private final PreviewTileSampler sampler;
        private final PreviewTileCache previewCache;

        private TileStartTask(
                TileKey key,
                PreviewCacheKey cacheKey,
                int epoch,
                int priority,
                int sequence,
                int generationAtStart,
                long cacheGenerationAtStart,
                double focusTileX,
                double focusTileZ,
                PreviewTileSampler sampler,
                PreviewTileCache previewCache
        ) {
            this.key = key;
            this.cacheKey = cacheKey;
            this.epoch = epoch;
            this.priority = priority;
            this.sequence = sequence;
            this.generationAtStart = generationAtStart;
            this.cacheGenerationAtStart = cacheGenerationAtStart;
            this.focusTileX = focusTileX;
            this.focusTileZ = focusTileZ;
            this.sampler = sampler;
            this.previewCache = previewCache;
        }

        @Override
        public int epoch() {
            return this.epoch;
        }

        @Override
        public int priority() {
            return this.priority;
        }

        @Override
        public int sequence() {
            return this.sequence;
        }

        @Override
        public void run() {
            // True once another party owns the key release (the inline TileTask or the assembly's
            // last worker), so this finally block must not release the key.
            boolean delegated = false;
            try {
                if (this.generationAtStart != TileScheduler.this.generation
                        || !this.previewCache.isCurrentGeneration(this.cacheGenerationAtStart)) {
                    return;
                }

                PreviewTileSampler.RegionSample regionSample = this.sampler.createRegionSample(this.key, this.cacheKey);
                // With no region sample or a single region there is nothing to split, so the whole
                // tile is sampled on this worker thread, and the inline TileTask releases the key
                // itself.
                if (regionSample == null || regionSample.regionCount() <= 1) {
                    delegated = true;
                    new TileTask(
                            this.key,
                            this.cacheKey,
                            this.epoch,
                            this.priority,
                            this.sequence,
                            this.generationAtStart,
                            this.cacheGenerationAtStart,
                            this.sampler,
                            this.previewCache
                    ).run();
                    return;
                }

                // The number of region-task chains is the smallest of 16, the core pool size and
                // the region count: 4 workers and 16 regions give 4, 32 workers and 64 regions
                // give 16, 8 workers and 3 regions give 3.
                int workerCount = Math.min(
                        Math.min(REGION_WORKERS_PER_TILE, TileScheduler.this.executor.getCorePoolSize()),
                        regionSample.regionCount()
                );
                // The assembly starts with all workerCount workers counted as active before any
                // task is queued, so chains that finish early cannot bring the count to zero while
                // others are still being submitted.
                TileAssembly assembly = new TileAssembly(
                        this.key,
                        this.generationAtStart,
                        this.cacheGenerationAtStart,
                        regionSample,
                        orderedRegions(this.key, regionSample.regionCount(), this.focusTileX, this.focusTileZ),
                        workerCount,
                        this.previewCache
                );
                // Set before submitting, because from here on the assembly's finishWorker owns the
                // key release.
                delegated = true;
                for (int worker = 0; worker < workerCount; worker++) {
                    try {
                        // Region tasks inherit this request's epoch and priority but draw fresh
                        // sequence numbers.
                        TileScheduler.this.executor.execute(new TileRegionTask(
                                this.epoch,
                                this.priority,
                                TileScheduler.this.sequence.incrementAndGet(),
                                assembly
                        ));
                    } catch (RejectedExecutionException ignored) {
                        // A rejected chain never runs, so its share of the active count is
                        // released here; if every chain is rejected, the last of these calls frees
                        // the key.
                        assembly.finishWorker();
                    }
                }
            } catch (RuntimeException exception) {
                reportSamplingFailure(this.key, exception);
            } finally {
                // Reached when the task was stale or an exception came before delegation; the key
                // and progress are released only under the generation that reserved them.
                if (!delegated && this.generationAtStart == TileScheduler.this.generation) {
                    synchronized (TileScheduler.this.queued) {
                        TileScheduler.this.queued.remove(this.key);
                    }
                    TileScheduler.this.progress.remove(this.key);
                }
            }
        }
    }

    /**
     * Shared state for one tile sampled region by region. Region tasks claim regions in focus
     * order, count completions, report newly finished regions to the caller through batched
     * updates, and the last active chain releases the key.
     */
    private final class TileAssembly {
        private final TileKey key;
        private final int generationAtStart;
        private final long cacheGenerationAtStart;
        private final PreviewTileSampler.RegionSample sample;
        private final int[] orderedRegions;
        private final PreviewTileCache previewCache;
        /**
         * Index into orderedRegions of the next region to hand out; a value past the end means
         * every region has been claimed.
         */
        private final AtomicInteger nextRegion = new AtomicInteger();
        /**
         * Chains still running; the call that brings it to zero releases the key.
         */
        private final AtomicInteger activeWorkers;
        private final AtomicInteger completedRegions = new AtomicInteger();
        /**
         * Bitmask of regions completed since the last drain, with each region adding its own mask
         * bit.
         */
        private final AtomicLong pendingRegions = new AtomicLong();
        /**
         * True while an update for this assembly sits in the completed queue, so at most one is
         * queued at a time.
         */
        private final AtomicBoolean updateQueued = new AtomicBoolean();
        /**
         * Set when any region fails or throws; every chain then stops at its next shouldContinue
         * check.
         */
        private final AtomicBoolean cancelled = new AtomicBoolean();
        private final AtomicBoolean published = new AtomicBoolean();
        /**
         * Set once the finished entry is stored in the cache; drains after that report this entry
         * instead of a snapshot.
         */
        private volatile PreviewCacheEntry finalEntry;

        private TileAssembly(
                TileKey key,
                int generationAtStart,
                long cacheGenerationAtStart,
                PreviewTileSampler.RegionSample sample,
                int[] orderedRegions,
                int workerCount,
                PreviewTileCache previewCache
        ) {
            this.key = key;
            this.generationAtStart = generationAtStart;
            this.cacheGenerationAtStart = cacheGenerationAtStart;
            this.sample = sample;
            this.orderedRegions = orderedRegions;
            this.previewCache = previewCache;
            this.activeWorkers = new AtomicInteger(workerCount);
        }

        /**
         * Checked before each claim, inside sampleRegion through the supplier, and before a
         * successor task is queued.
         */
        private boolean shouldContinue() {
            return !this.cancelled.get()
                    && this.generationAtStart == TileScheduler.this.generation
                    && this.previewCache.isCurrentGeneration(this.cacheGenerationAtStart);
        }

        private void cancel() {
            this.cancelled.set(true);
        }

        /**
         * getAndIncrement gives each region to exactly one caller; once the cursor passes the end
         * every caller gets -1, as the fifth call on four regions does.
         */
        private int claimRegion() {
            int orderIndex = this.nextRegion.getAndIncrement();
            return orderIndex < this.orderedRegions.length
                    ? this.orderedRegions[orderIndex]
                    : -1;
        }

        private boolean hasUnclaimedRegions() {
            return this.nextRegion.get() < this.orderedRegions.length;
        }

        /**
         * A failed region cancels the whole assembly, since the completed count can then never
         * reach the total. Otherwise progress becomes completed over total, so 3 of 16 regions
         * give 0.1875, and the region's bit joins the pending mask.
         */
        private void finishRegion(TileRegion region, boolean completedRegion) {
            if (!completedRegion) {
                this.cancelled.set(true);
                return;
            }
            int done = this.completedRegions.incrementAndGet();
            if (this.generationAtStart == TileScheduler.this.generation) {
                TileScheduler.this.progress.put(
                        this.key,
                        (float) done / this.sample.regionCount()
                );
            }
            this.pendingRegions.getAndUpdate(regions -> regions | region.mask());
            // Exactly one caller sees done equal to the region count, so publish runs at most once
            // per assembly.
            if (done == this.sample.regionCount()) {
                publish();
            } else if (shouldContinue()) {
                queueUpdate();
            }
        }

        /**
         * Stores the finished entry only if both generations are still current and the cache
         * accepts it. finalEntry is written before the mask is set to ALL_MASK, so a drain that
         * reads that mask also reads the entry. If the store fails, nothing is published and
         * finishWorker later removes the progress.
         */
        private void publish() {
            if (!shouldContinue()) {
                return;
            }
            PreviewCacheEntry entry = this.sample.finish();
            if (this.previewCache.putIfGeneration(this.cacheGenerationAtStart, entry)) {
                this.finalEntry = entry;
                this.pendingRegions.set(TileRegion.ALL_MASK);
                TileScheduler.this.progress.put(this.key, 1.0F);
                this.published.set(true);
                queueUpdate();
            }
        }

        /**
         * Only the caller that flips the flag from false to true enqueues; other callers' bits are
         * picked up when that pending update is drained.
         */
        private void queueUpdate() {
            if (this.updateQueued.compareAndSet(false, true)) {
                TileScheduler.this.completed.add(this::drainUpdate);
            }
        }

        /**
         * Runs on the polling thread. The flag is cleared before the mask is taken, so a region
         * that finishes during the drain either lands in this mask or enqueues a fresh update. An
         * empty mask returns null, which pollCompleted skips. A partial update carries a snapshot
         * and only the regions changed since the last drain; the final one carries the stored
         * entry and ALL_MASK.
         */
        private TileResult drainUpdate() {
            this.updateQueued.set(false);
            long regions = this.pendingRegions.getAndSet(0L);
            if (regions == 0L) {
                return null;
            }

            PreviewCacheEntry completedEntry = this.finalEntry;
            boolean complete = completedEntry != null;
            PreviewCacheEntry entry = complete
                    ? completedEntry
                    : this.sample.snapshot();
            return new TileResult(
                    this.key,
                    this.generationAtStart,
                    this.cacheGenerationAtStart,
                    entry,
                    complete ? TileRegion.ALL_MASK : regions,
                    complete,
                    true
            );
        }

        /**
         * Each chain calls this once when it ends without handing off, and a rejected submission
         * calls it for a chain that never ran.
         */
        private void finishWorker() {
            // Only the last active worker releases the tile key, and only while the scheduler
            // generation is unchanged. Progress is left in place after a successful publish so
            // pollCompleted can clear it.
            if (this.activeWorkers.decrementAndGet() != 0 || this.generationAtStart != TileScheduler.this.generation) {
                return;
            }

            synchronized (TileScheduler.this.queued) {
                TileScheduler.this.queued.remove(this.key);
            }
            if (!this.published.get()) {
                TileScheduler.this.progress.remove(this.key);
            }
        }
    }

    /**
     * Samples one region per run and then queues a successor, so tasks that sort earlier can run
     * between the regions of this tile.
     */
    private final class TileRegionTask implements PrioritizedTask {
        private final int epoch;
        private final int priority;
        private final int sequence;
        private final TileAssembly assembly;

        private TileRegionTask(int epoch, int priority, int sequence, TileAssembly assembly) {
            this.epoch = epoch;
            this.priority = priority;
            this.sequence = sequence;
            this.assembly = assembly;
        }

        @Override
        public int epoch() {
            return this.epoch;
        }

        @Override
        public int priority() {
            return this.priority;
        }

        @Override
        public int sequence() {
            return this.sequence;
        }

        @Override
        public void run() {
            boolean handedOff = false;
            try {
                if (!this.assembly.shouldContinue()) {
                    return;
                }

                int regionIndex = this.assembly.claimRegion();
                if (regionIndex < 0) {
                    return;
                }

                TileRegion region = TileRegion.fromIndex(regionIndex);
                // sampleRegion gets shouldContinue so it can stop partway through a region; a
                // false return cancels the assembly in finishRegion.
                boolean completedRegion = this.assembly.sample.sampleRegion(region, this.assembly::shouldContinue);
                this.assembly.finishRegion(region, completedRegion);
                if (!completedRegion) {
                    return;
                }

                // No successor once every region is claimed; the chains still sampling finish the
                // rest.
                if (this.assembly.shouldContinue() && this.assembly.hasUnclaimedRegions()) {
                    try {
                        // The successor takes the current request epoch instead of the one this
                        // tile started with, so an assembly already under way sorts with the
                        // newest requests instead of behind them.
                        TileScheduler.this.executor.execute(new TileRegionTask(
                                TileScheduler.this.requestEpoch.get(),
                                this.priority,
                                TileScheduler.this.sequence.incrementAndGet(),
                                this.assembly
                        ));
                        // The chain continues in the successor, which now owns this chain's
                        // finishWorker call.
                        handedOff = true;
                    } catch (RejectedExecutionException ignored) {
                        // The calling worker still owns the final-worker bookkeeping below.
                    }
                }
            } catch (RuntimeException exception) {
                // An exception cancels the tile's other chains as well, since the tile can no
                // longer complete.
                this.assembly.cancel();
                reportSamplingFailure(this.assembly.key, exception);
            } finally {
                // Runs on every exit without a handoff: a stale assembly, no region left, a failed
                // region, a rejected successor or an exception.
                if (!handedOff) {
                    this.assembly.finishWorker();
                }
            }
        }
    }

    /**
     * Builds a tile entry from data already in the preview cache through PreviewTileDerivation
     * instead of sampling it, then publishes it as a complete result the same way TileTask does.
     */
    private final class TileDerivationTask implements PrioritizedTask {
        private final TileKey key;
        private final PreviewCacheKey cacheKey;
        private final int epoch;
        private final int priority;
        private final int sequence;
        private final int generationAtStart;
        private final long cacheGenerationAtStart;
        private final PreviewTileCache previewCache;

        private TileDerivationTask(
                TileKey key,
                PreviewCacheKey cacheKey,
                int epoch,
                int priority,
                int sequence,
                int generationAtStart,
                long cacheGenerationAtStart,
                PreviewTileCache previewCache
        ) {
            this.key = key;
            this.cacheKey = cacheKey;
            this.epoch = epoch;
            this.priority = priority;
            this.sequence = sequence;
            this.generationAtStart = generationAtStart;
            this.cacheGenerationAtStart = cacheGenerationAtStart;
            this.previewCache = previewCache;
        }

        @Override
        public int epoch() {
            return this.epoch;
        }

        @Override
        public int priority() {
            return this.priority;
        }

        @Override
        public int sequence() {
            return this.sequence;
        }

        @Override
        public void run() {
            boolean published = false;
            try {
                if (this.generationAtStart != TileScheduler.this.generation
                        || !this.previewCache.isCurrentGeneration(this.cacheGenerationAtStart)) {
                    return;
                }
                PreviewCacheEntry entry = PreviewTileDerivation.derive(this.previewCache, this.cacheKey);
                // A null entry or a refused conditional store publishes nothing and leaves cleanup
                // to the finally block.
                if (entry != null
                        && this.generationAtStart == TileScheduler.this.generation
                        && this.previewCache.putIfGeneration(this.cacheGenerationAtStart, entry)) {
                    TileScheduler.this.progress.put(this.key, 1.0F);
                    TileScheduler.this.completed.add(new ImmediateUpdate(TileResult.complete(
                            this.key,
                            this.generationAtStart,
                            this.cacheGenerationAtStart,
                            entry
                    )));
                    published = true;
                }
            } catch (RuntimeException exception) {
                reportSamplingFailure(this.key, exception);
            } finally {
                // Same release rule as TileTask: only the reserving generation frees the key, and
                // progress stays after a successful publish for pollCompleted to clear.
                if (this.generationAtStart == TileScheduler.this.generation) {
                    synchronized (TileScheduler.this.queued) {
                        TileScheduler.this.queued.remove(this.key);
                    }
                    if (!published) {
                        TileScheduler.this.progress.remove(this.key);
                    }
                }
            }
        }
    }
}
