/*
 * Maps an int to an EnumSet of each Flag whose mask overlaps it; 0 gives an empty set.
 */
package org.lorvenor

import java.util.EnumSet

class FlagUtil {

    fun toFlagSet(i: Int): EnumSet<Flag> {
        val set = EnumSet.noneOf(Flag::class.java)
        for (flag in Flag.values()) {
            if ((flag.mask and i) != 0) {
                set.add(flag)
            }
        }
        return set
    }

}
