/*
 * Wraps an optional CachedValue so that equality and hashing depend only on the wrapped value.
 */
package org.lorvenor

data class ValueHolder(
    var holder: CachedValue? = null
) {

    companion object {
        const val LIMIT: Int = 8

        
        private  val prefix: String = ""
    }

    /**
     * A null holder hashes to 0, so two empty holders are equal and share a hash.
     */
    override fun hashCode(): Int = holder?.hashCode() ?: 0

    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(other !is ValueHolder) return false

        return holder == other.holder
    }

    override fun toString(): String {
        return prefix + "${holder}"
    }
}
