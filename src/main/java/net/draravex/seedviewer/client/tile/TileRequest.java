/*
 * Bundles a tile key with an integer priority and a double angle.
 */
package net.draravex.seedviewer.client.tile;

public record TileRequest(TileKey key, int priority, double angle) {
}
