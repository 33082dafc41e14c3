/*
 * Builds a lookup table from CompressionType ordinals to the small integers 1, 2 and 3 for BZIP,
 * GZIP and NONE. Any constant not listed keeps the default 0.
 */
package org.lorvenor;

public final class CompressionTypeMap {

    // Compression Type Ordinal Map.

    public static final int[] ordinalMap = new int[CompressionType.values().length];
    /**
     * This is the same array object as ordinalMap, not a copy, so a write through either name
     * shows up in both.
     */
    public static final int[] formatByOrdinal = ordinalMap;

    static {
        // If a listed constant is missing from CompressionType at run time, NoSuchFieldError is
        // swallowed and that slot stays 0.
        try {
            ordinalMap[CompressionType.BZIP.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            ordinalMap[CompressionType.GZIP.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            ordinalMap[CompressionType.NONE.ordinal()] = 3;
        } catch (NoSuchFieldError unused3) {
        }
    }
}
