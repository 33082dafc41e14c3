package org.lorvenor;

/** The standalone client's run state; also the flag holder read by the script events' equals. */
public final class RuntimeState {
    public static final RuntimeState DEFAULT = new RuntimeState();

    public static String getMarker() {
        return "";
    }
}
