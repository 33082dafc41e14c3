/*
 * Converts between non-breaking and ordinary spaces; clean first turns each U+00A0 into a plain
 * space, then deletes matches of pattern.
 */
package org.lorvenor

object TextCleaner {

    private val pattern: Regex = Regex("")

    fun clean(s: String): String {
        return removeMatches(normalizeSpaces(s))
    }

    fun removeMatches(s: String): String {
        return pattern.replace(s, "")
    }

    fun normalizeSpaces(s: String): String {
        return s.replace('\u00a0', ' ')
    }

    /**
     * Reverses normalizeSpaces by turning every plain space into U+00A0.
     */
    fun toNonBreakingSpaces(s: String): String {
        return s.replace(' ', '\u00a0')
    }

    @JvmField
    var counter = 0
}
