package org.lorvenor;

/** Flag holder that {@link PowerCurveMapper} tests: non-null gives the working path. */
public final class LabelSource {
    private static String label = "";

    public static String currentLabel() {
        return label;
    }
}
