package org.lorvenor;

/**
 * TileCoords helper functions.
 */
public final class TileCoords {

    // Shndërrim i koordinatave në indeks blloku
    public static final int tileOf(int $this$tileOf) {
        return $this$tileOf >> 7;
    }

    // Indeks i bllokut + Delta
    public static final int tileWithOffset(int $this$tileWithOffset, int delta) {
        return delta + tileOf($this$tileWithOffset);
    }

    // Qendra e bllokut
    public static final int tileCenter(int $this$tileCenter) {
        return (int) ((((double) $this$tileCenter) + 0.5d) * 128);
    }

    // Shuma e dy koordinatave
    public static final int add(int $this$add, int other) {
        return $this$add + other;
    }

    // Qendra e bllokut relativ ndaj origjinës
    public static final int relativeCenter(int $this$relativeCenter, int center) {
        return (int) (((double) ($this$relativeCenter - center) + 0.5d) * 128);
    }

    // Zbritja e dy koordinatave
    public static final int subtract(int $this$subtract, int other) {
        return $this$subtract - other;
    }
}
