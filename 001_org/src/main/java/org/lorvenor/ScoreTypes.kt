package org.lorvenor

/** The key an item is scored by (001 `ScoreComparator`); 004 names it [Key]. */
interface ScoreKey

/** The owner of a score comparator; it is also the key it scores by. */
interface Scorer : ScoreKey

/** 004's name for [ScoreKey] (`ValueComparator`). */
interface Key : ScoreKey

/** An item with a score for a key. */
fun interface Scored {
    fun score(key: ScoreKey): Int
}

/** 004's names nested here: its `Source` (= [Scorer]) would otherwise be 005's widget `Source`. */
object Scores {
    interface Source : Scorer
}
