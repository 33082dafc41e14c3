/*
 * Holds one shared integer limit constant with no other members or behaviour.
 */
package org.lorvenor;

public final class Limits {
    public static final int SIZE_LIMIT = 593;

}
