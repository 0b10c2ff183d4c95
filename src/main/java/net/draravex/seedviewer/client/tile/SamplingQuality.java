/*
 * Gives each sampling level a pixel stride, so one value is sampled per stride×stride pixel block,
 * and a cache id built from that stride.
 */
package net.draravex.seedviewer.client.tile;

public enum SamplingQuality {
    PERFORMANCE(4),
    BALANCED(2),
    HIGH(1),
    ULTRA(1),
    MAX(1);

    private final String cacheId;
    private final int pixelStride;

    SamplingQuality(int pixelStride) {
        // HIGH, ULTRA and MAX all get "stride1", so they share one cache id.
        this.cacheId = "stride" + pixelStride;
        this.pixelStride = pixelStride;
    }

    public String cacheId() {
        return this.cacheId;
    }

    public int pixelStride() {
        return this.pixelStride;
    }

    public static SamplingQuality[] settledLookupOrder() {
        // Ordered from finest stride to coarsest.
        return new SamplingQuality[] { MAX, ULTRA, HIGH, BALANCED, PERFORMANCE };
    }
}
