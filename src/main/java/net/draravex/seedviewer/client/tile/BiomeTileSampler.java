/*
 * Builds a biome cache entry for a tile by filling a short array of palette indices, one per
 * pixel, and pairing it with a palette of biome samples and colours. One of three loops is chosen
 * per call. Quart runs do one lookup per biome cell when samples are dense. Strided blocks do one
 * lookup per stride×stride block. Per-pixel lookups are used otherwise. Whole-tile sampling
 * reports progress and returns null when cancelled. Region sampling runs the same loops over
 * sub-rectangles, all writing into one index array and palette kept by RegionBiomeSample, so a
 * snapshot can be taken between regions. Every loop polls shouldContinue once per row or row band.
 */
package net.draravex.seedviewer.client.tile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import net.draravex.seedviewer.client.cache.PreviewCacheEntry;
import net.draravex.seedviewer.client.cache.PreviewCacheKey;
import net.draravex.seedviewer.client.render.BiomeColorProvider;
import net.draravex.seedviewer.client.worldgen.BiomeSampler;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.world.level.biome.Biome;

public final class BiomeTileSampler implements PreviewTileSampler {
    /**
     * Side length, in blocks, of one biome cell, which is the unit QuartPos converts to.
     */
    private static final int BIOME_CELL_BLOCKS = 4;

    private final BiomeSampler sampler;
    private final BiomeColorProvider colorProvider;

    public BiomeTileSampler(BiomeSampler sampler, BiomeColorProvider colorProvider) {
        this.sampler = sampler;
        this.colorProvider = colorProvider;
    }

    @Override
    public PreviewCacheEntry sample(TileKey key, PreviewCacheKey cacheKey, BooleanSupplier shouldContinue, ProgressSink progressSink) {
        // One entry per tile pixel, addressed as x + z * TILE_PIXELS. Any entry a loop never
        // writes keeps palette index 0.
        short[] indices = new short[65536];
        TilePalette palette = new TilePalette(colorProvider);
        progressSink.setProgress(0.0F);

        int stride = key.quality().pixelStride();
        boolean completed;
        // Mode choice. With spacing 1 and stride 4, the test is 1 < 4 and 4 <= 4, so quart runs
        // are used. With spacing 4, quart runs are never used, so stride decides between blocks
        // and single pixels.
        if (useQuartRuns(key, stride)) {
            completed = sampleQuartRuns(
                    key,
                    0,
                    0,
                    TileKey.TILE_PIXELS,
                    TileKey.TILE_PIXELS,
                    shouldContinue,
                    progressSink,
                    indices,
                    palette
            );
        } else if (stride > 1) {
            completed = samplePixelBlocks(
                    key,
                    stride,
                    0,
                    0,
                    TileKey.TILE_PIXELS,
                    TileKey.TILE_PIXELS,
                    shouldContinue,
                    progressSink,
                    indices,
                    palette
            );
        } else {
            completed = samplePixels(
                    key,
                    0,
                    0,
                    TileKey.TILE_PIXELS,
                    TileKey.TILE_PIXELS,
                    shouldContinue,
                    progressSink,
                    indices,
                    palette
            );
        }

        // On cancellation the partly filled indices and palette are dropped and null is returned.
        if (!completed) {
            return null;
        }
        return palette.entry(cacheKey, indices);
    }

    @Override
    public RegionSample createRegionSample(TileKey key, PreviewCacheKey cacheKey) {
        return new RegionBiomeSample(key, cacheKey);
    }

    private final class RegionBiomeSample implements RegionSample {
        private final TileKey key;
        private final PreviewCacheKey cacheKey;
        /**
         * Lives as long as the region sample, so every sampleRegion call adds to the same image
         * and palette, and snapshot sees all regions done so far.
         */
        private final short[] indices = new short[65536];
        private final TilePalette palette;

        private RegionBiomeSample(TileKey key, PreviewCacheKey cacheKey) {
            this.key = key;
            this.cacheKey = cacheKey;
            this.palette = new TilePalette(colorProvider);
        }

        @Override
        public int regionCount() {
            return TileRegion.COUNT;
        }

        @Override
        public boolean sampleRegion(TileRegion region, BooleanSupplier shouldContinue) {
            int minX = region.x();
            int minZ = region.z();
            int maxX = minX + region.width();
            int maxZ = minZ + region.height();
            int stride = key.quality().pixelStride();
            if (useQuartRuns(key, stride)) {
                // A null progress sink is passed in every region branch, so region sampling
                // reports no progress. The loops check for null before reporting.
                return sampleQuartRuns(key, minX, minZ, maxX, maxZ, shouldContinue, null, indices, palette);
            }
            if (stride > 1) {
                return samplePixelBlocks(key, stride, minX, minZ, maxX, maxZ, shouldContinue, null, indices, palette);
            }
            return samplePixels(key, minX, minZ, maxX, maxZ, shouldContinue, null, indices, palette);
        }

        @Override
        public PreviewCacheEntry snapshot() {
            return palette.entry(cacheKey, indices);
        }

        @Override
        public PreviewCacheEntry finish() {
            // No extra work happens at the end; the finished entry is just the current snapshot.
            return snapshot();
        }
    }

    private boolean samplePixelBlocks(
            TileKey key,
            int stride,
            int minX,
            int minZ,
            int maxX,
            int maxZ,
            BooleanSupplier shouldContinue,
            ProgressSink progressSink,
            short[] indices,
            TilePalette palette
    ) {
        // Holds the previous holder by reference, so a run of identical results skips the palette
        // lookup. lastIndex is only read after the first sample has set it.
        Holder<Biome> lastBiome = null;
        short lastIndex = 0;
        for (int z = minZ; z < maxZ; z += stride) {
            if (!shouldContinue.getAsBoolean()) {
                return false;
            }
            // Clamped so the last band of a region whose size is not a stride multiple does not
            // write past maxZ.
            int nextZ = Math.min(maxZ, z + stride);
            for (int x = minX; x < maxX; x += stride) {
                // Each block is sampled at its top-left pixel. For example, with stride 2 and
                // spacing 3, the block at x = 4 samples minBlockX + 12.
                int blockX = key.minBlockX() + x * key.sampleSpacing();
                int blockZ = key.minBlockZ() + z * key.sampleSpacing();
                Holder<Biome> biome = sampler.sample(blockX, key.sampleY(), blockZ);
                if (biome != lastBiome) {
                    lastBiome = biome;
                    lastIndex = palette.indexOf(biome, blockX, blockZ);
                }
                int nextX = Math.min(maxX, x + stride);
                // Copies the single looked-up index into the whole block, from x up to nextX and
                // from z up to nextZ.
                fill(indices, x, z, nextX, nextZ, lastIndex);
            }
            if (progressSink != null) {
                // Progress is the fraction of the full tile height. For example, after the band
                // ending at row 64 of 256 it reports 0.25.
                progressSink.setProgress(nextZ / (float) TileKey.TILE_PIXELS);
            }
        }
        return true;
    }

    private boolean samplePixels(
            TileKey key,
            int minX,
            int minZ,
            int maxX,
            int maxZ,
            BooleanSupplier shouldContinue,
            ProgressSink progressSink,
            short[] indices,
            TilePalette palette
    ) {
        Holder<Biome> lastBiome = null;
        short lastIndex = 0;
        for (int z = minZ; z < maxZ; z++) {
            if (!shouldContinue.getAsBoolean()) {
                return false;
            }
            for (int x = minX; x < maxX; x++) {
                int blockX = key.minBlockX() + x * key.sampleSpacing();
                int blockZ = key.minBlockZ() + z * key.sampleSpacing();
                // One world sample per pixel. There is no block reuse here, only the same-holder
                // shortcut below.
                Holder<Biome> biome = sampler.sample(blockX, key.sampleY(), blockZ);
                if (biome != lastBiome) {
                    lastBiome = biome;
                    lastIndex = palette.indexOf(biome, blockX, blockZ);
                }
                indices[x + z * TileKey.TILE_PIXELS] = lastIndex;
            }
            if (progressSink != null) {
                progressSink.setProgress((z + 1) / (float) TileKey.TILE_PIXELS);
            }
        }
        return true;
    }

    private boolean sampleQuartRuns(
            TileKey key,
            int minX,
            int minZ,
            int maxX,
            int maxZ,
            BooleanSupplier shouldContinue,
            ProgressSink progressSink,
            short[] indices,
            TilePalette palette
    ) {
        int spacing = key.sampleSpacing();
        Holder<Biome> lastBiome = null;
        short lastIndex = 0;

        // z has no fixed step. It jumps to the end of the current cell run, so each row band gets
        // one lookup per cell column.
        for (int z = minZ; z < maxZ; ) {
            if (!shouldContinue.getAsBoolean()) {
                return false;
            }
            int blockZ = key.minBlockZ() + z * spacing;
            int quartZ = QuartPos.fromBlock(blockZ);
            // Example with minBlockZ 0 and spacing 1: at z = 1, blocks 1 to 3 are in cell 0 and
            // block 4 is not, so nextZ is 4 and rows 1 to 3 share one lookup.
            int nextZ = nextQuartRunEnd(key.minBlockZ(), spacing, z, quartZ, maxZ);

            for (int x = minX; x < maxX; ) {
                int blockX = key.minBlockX() + x * spacing;
                int quartX = QuartPos.fromBlock(blockX);
                int nextX = nextQuartRunEnd(key.minBlockX(), spacing, x, quartX, maxX);

                // Samples once per run, at the run's first block, and ignores stride. Runs end at
                // cell edges rather than at stride multiples.
                Holder<Biome> biome = sampler.sample(blockX, key.sampleY(), blockZ);
                if (biome != lastBiome) {
                    lastBiome = biome;
                    lastIndex = palette.indexOf(biome, blockX, blockZ);
                }
                fill(indices, x, z, nextX, nextZ, lastIndex);
                x = nextX;
            }

            z = nextZ;
            if (progressSink != null) {
                progressSink.setProgress(z / (float) TileKey.TILE_PIXELS);
            }
        }
        return true;
    }

    // Samples fall inside the same biome cell often enough that one lookup per cell suffices.
    private static boolean useQuartRuns(TileKey key, int stride) {
        // Spacing 2 with stride 2 gives 4, which qualifies. Spacing 3 with stride 2 gives 6, which
        // does not, so it falls back to strided blocks.
        return key.sampleSpacing() < BIOME_CELL_BLOCKS && key.sampleSpacing() * stride <= BIOME_CELL_BLOCKS;
    }

    // Returns the first sample index past start whose block lies outside the given quart.
    private static int nextQuartRunEnd(int minBlock, int spacing, int start, int quart, int limit) {
        // Starting at start + 1 means every call advances at least one sample. The result is
        // capped at limit so runs never cross a region edge.
        int cursor = start + 1;
        while (cursor < limit && QuartPos.fromBlock(minBlock + cursor * spacing) == quart) {
            cursor++;
        }
        return cursor;
    }

    private static void fill(
            short[] indices,
            int minX,
            int minZ,
            int maxX,
            int maxZ,
            short paletteIndex
    ) {
        for (int z = minZ; z < maxZ; z++) {
            int rowStart = z * TileKey.TILE_PIXELS;
            // Fills each row in the range from minX up to maxX with the same index. Callers keep
            // both ranges inside the tile, so this stays within the array.
            Arrays.fill(indices, rowStart + minX, rowStart + maxX, paletteIndex);
        }
    }

    /**
     * Gives palette indices in the order samples are first seen. samples and colors are parallel
     * lists, so position i in each describes index i.
     */
    private static final class TilePalette {
        private final BiomeColorProvider colorProvider;
        private final List<BiomeSample> samples = new ArrayList<>();
        private final List<Integer> colors = new ArrayList<>();
        /**
         * The concurrent map allows an unlocked fast read. New entries are added only inside the
         * lock on samples, and the map is re-checked there so one sample never gets two indices.
         */
        private final Map<BiomeSample, Integer> lookup = new ConcurrentHashMap<>();

        private TilePalette(BiomeColorProvider colorProvider) {
            this.colorProvider = colorProvider;
        }

        private short indexOf(Holder<Biome> biome, int blockX, int blockZ) {
            // Keyed by BiomeSample rather than holder, so all holders with the same registry key
            // share one index and one colour.
            BiomeSample sample = BiomeSample.from(biome);
            Integer index = lookup.get(sample);
            if (index == null) {
                synchronized (samples) {
                    index = lookup.get(sample);
                    if (index == null) {
                        index = samples.size();
                        samples.add(sample);
                        // The colour is computed once, at the block position where the biome was
                        // first seen, and reused for every later pixel with that sample.
                        colors.add(colorProvider.colorFor(biome, blockX, blockZ));
                        lookup.put(sample, index);
                    }
                }
            }
            // Indices above 65535 collapse to 0. Indices 32768 to 65535 are stored as negative
            // shorts that keep the same low 16 bits.
            return index > 65_535 ? 0 : index.shortValue();
        }

        private PreviewCacheEntry entry(PreviewCacheKey cacheKey, short[] indices) {
            // Copies under the same lock as indexOf, so the sample and colour arrays have equal
            // length and match each other.
            synchronized (samples) {
                int[] colorArray = new int[colors.size()];
                for (int i = 0; i < colorArray.length; i++) {
                    colorArray[i] = colors.get(i);
                }
                return PreviewCacheEntry.biome(
                        cacheKey,
                        samples.toArray(BiomeSample[]::new),
                        colorArray,
                        indices
                );
            }
        }
    }
}
