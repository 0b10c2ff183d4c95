/*
 * Immutable description of one map mode: which data it samples and which cache layer holds it.
 */
package net.draravex.seedviewer.client.layer;

public record MapMode(String id, String displayName, boolean samplesBiomeData, boolean samplesScalarData, String cacheLayerId) {
}
