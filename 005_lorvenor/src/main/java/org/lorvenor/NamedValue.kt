/*
 * Named Coded value: code returns the constructor index (default -1); label defaults to null.
 */
package org.lorvenor

class NamedValue(
    val name: String,
    index: Int = -1,
    override val label: String? = null
    ) : Coded {

    private val index: Int = index

    override val code: Int
        get() = index

    companion object {
        @JvmField
        var counter = 0
    }

}
