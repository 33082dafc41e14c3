package org.lorvenor;

/** Flag holder read by the script events' equals (CONCEPTS §11): non-null is the working value. */
public final class RuntimeState {
    public static String getMarker() {
        return "";
    }
}
