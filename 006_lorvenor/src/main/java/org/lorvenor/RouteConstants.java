package org.lorvenor;

/**
 * Holder for a numeric constant.
 */
public final class RouteConstants {
    /**
     * Shared numeric constant used by route logic.
     */
    public static final int ROUTE_VALUE = 593;
}
