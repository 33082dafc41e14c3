package org.lorvenor;

/** Flag holder the bzip2 decoder stores into when its key is unset (a dead store). */
public final class KeyValidator {
    private static int[] key;

    public static void updateKey(int[] value) {
        key = value;
    }
}
