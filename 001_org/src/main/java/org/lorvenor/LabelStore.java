package org.lorvenor;

/** Flag holder that NativeHandle reads and stores into for nothing. */
public final class LabelStore {
    private static String label;

    public static String getLabel() {
        return label;
    }

    public static void setLabel(String value) {
        label = value;
    }
}
