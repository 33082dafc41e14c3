/*
 * Three compile-time int constants, which are copied into callers' compiled code instead of being
 * read from this class at run time.
 */
package org.lorvenor;

public final class SlotIds {
   public static final int SLOT_13 = 13;
   public static final int SLOT_0 = 0;
   public static final int SLOT_171 = 171;
}
