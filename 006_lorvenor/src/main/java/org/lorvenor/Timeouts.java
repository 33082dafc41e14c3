package org.lorvenor;

/**
 * Holds a timeout constant.
 */
public final class Timeouts {
    /**
     * 120000 ms is two minutes.
     */
    public static final int TIMEOUT_MS = 120000;
}
