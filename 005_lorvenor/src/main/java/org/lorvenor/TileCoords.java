package org.lorvenor;

/**
 * TileCoords helper functions.
 */
public final class TileCoords {

    // Coordinate to block index
    public static final int tileOf(int coordinate) {
        return coordinate >> 7;
    }

    // Block index plus delta
    public static final int tileWithOffset(int coordinate, int delta) {
        return delta + tileOf(coordinate);
    }

    // Centre of the block
    public static final int tileCenter(int coordinate) {
        return (int) ((coordinate + 0.5d) * 128);
    }

    // Sum of two coordinates
    public static final int add(int coordinate, int other) {
        return coordinate + other;
    }

    // Centre of the block relative to the origin
    public static final int relativeCenter(int coordinate, int center) {
        return (int) ((coordinate - center + 0.5d) * 128);
    }

    // Difference of two coordinates
    public static final int subtract(int coordinate, int other) {
        return coordinate - other;
    }
}
