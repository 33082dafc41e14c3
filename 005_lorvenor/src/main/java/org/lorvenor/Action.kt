/*
 * Sealed RegistryBase subtype whose companion holds a mutable, Java-visible typeCount.
 */
package org.lorvenor

sealed class Action : RegistryBase() {
    companion object {
        @JvmField
        var typeCount: Int = 0
    }
}
