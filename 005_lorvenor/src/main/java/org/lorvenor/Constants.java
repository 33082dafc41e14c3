/*
 * Holds a shared default Holder built from null and a mutable static counter.
 */
package org.lorvenor;

public final class Constants {
    public static final Holder DEFAULT = new Holder(null);
    public static int count;
}
