/*
 * Builds a lookup table that maps each ItemNameFormat ordinal to a switch index from 1 to 6. For
 * example, ID_ONLY's ordinal maps to 2. Any constant not listed keeps the default 0. Each
 * assignment catches NoSuchFieldError, so the class still loads if a listed constant is missing at
 * run time.
 */
package org.lorvenor;

/**
 * Maps ItemNameFormat ordinals to switch indices.
 */
public final class ModeIndex {
    public static final int[] MODE_INDEX;

    static {
        // Sizing the table by values().length keeps every ordinal in range.
        int[] result = new int[ItemNameFormat.values().length];
        try {
            result[ItemNameFormat.NAME_ONLY.ordinal()] = 1;
        } catch (NoSuchFieldError error) {
        }
        try {
            result[ItemNameFormat.ID_ONLY.ordinal()] = 2;
        } catch (NoSuchFieldError error) {
        }
        try {
            result[ItemNameFormat.NAME_AND_ID.ordinal()] = 3;
        } catch (NoSuchFieldError error) {
        }
        try {
            result[ItemNameFormat.WITH_QUANTITY.ordinal()] = 4;
        } catch (NoSuchFieldError error) {
        }
        try {
            result[ItemNameFormat.WITH_VALUE.ordinal()] = 5;
        } catch (NoSuchFieldError error) {
        }
        try {
            result[ItemNameFormat.DETAILED.ordinal()] = 6;
        } catch (NoSuchFieldError error) {
        }
        MODE_INDEX = result;
    }
}
