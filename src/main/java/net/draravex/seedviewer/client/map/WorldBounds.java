/*
 * Rectangle in world X/Z coordinates, given by its minimum and maximum corners.
 */
package net.draravex.seedviewer.client.map;

public record WorldBounds(double minX, double minZ, double maxX, double maxZ) {
}
