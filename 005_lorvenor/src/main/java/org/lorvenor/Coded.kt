package org.lorvenor

/** Who the standalone client runs as: a named identity or a coded profile. */
sealed interface Coded {
    val code: Int
    val label: String?
}

/** A profile given by code; its label names it. */
class CodedEntry(override val code: Int, override val label: String?) : Coded {
    fun profileName(): String = label ?: code.toString()
}

fun NamedValue.identity(): String = name
