/*
 * Models an entry that can have a parent entry through reservedSource and checks whether the entry
 * refers to a given Clickable. Depth is counted along the parent chain. Equality and hashing cover
 * every constructor field, including the parent, so comparing two nodes also compares their
 * ancestors.
 */
package org.lorvenor

import java.awt.Rectangle
import org.lorvenor.api.wrappers.WInterface

data class ComponentNode(
    val reservedSignature: String,
    val reservedLabel: String,
    val reservedMask: Int,
    val reservedCode: Int,
    val reservedFeed: Int,
    val reservedLevel: Int,
    val reservedEnabled: Boolean,
    val reservedShape: Rectangle,
    val reservedBand: Int,
    val reservedSource: ComponentNode?
) {
    /**
     * Recomputed on each read by walking reservedSource: a node with no source is 0, its child 1,
     * a grandchild 2.
     */
    val depth: Int get() = if (reservedSource == null) 0 else reservedSource.depth + 1

    /** The entry's place in its menu, which MenuIndexComparator breaks ties by. */
    val index: Int get() = reservedBand

    /**
     * Joins signature and label with one space, so "Open" and "Door" give "Open Door".
     */
    fun fullText(): String = reservedSignature + " " + reservedLabel

    /**
     * Each Clickable kind is checked against different fields, and any other type gives false.
     * WInterface compares uid with reservedLevel and wrapped.slot with reservedFeed, and does not
     * use reservedCode.
     */
    fun matches(clickable: Clickable): Boolean {
        return when (clickable) {
            is Widget3 -> {
                clickable.index2 == reservedCode
            }
            is AnchoredWidget -> {
                clickable.anchorX == reservedCode &&
                        clickable.anchorHeight == reservedFeed &&
                        clickable.anchorWidth == reservedLevel
            }
            is WInterface -> {
                clickable.uid == reservedLevel && clickable.wrapped.slot == reservedFeed
            }
            is Panel -> {
                clickable.anchorX == reservedCode &&
                        clickable.anchorHeight == reservedFeed &&
                        clickable.anchorWidth == reservedLevel
            }
            else -> false
        }
    }

    /**
     * Folds the same fields that equals compares, so equal nodes get equal hashes. The source's
     * hash recurses up the whole parent chain.
     */
    override fun hashCode(): Int {
        var result = reservedSignature.hashCode()
        result = 31 * result + reservedLabel.hashCode()
        result = 31 * result + reservedMask
        result = 31 * result + reservedCode
        result = 31 * result + reservedFeed
        result = 31 * result + reservedLevel
        result = 31 * result + reservedEnabled.hashCode()
        result = 31 * result + reservedShape.hashCode()
        result = 31 * result + reservedBand
        result = 31 * result + (reservedSource?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ComponentNode) return false
        // The source is compared with ==, so this check recurses through every ancestor.
        return reservedSignature == other.reservedSignature && reservedLabel == other.reservedLabel && reservedMask == other.reservedMask && reservedCode == other.reservedCode && reservedFeed == other.reservedFeed && reservedLevel == other.reservedLevel && reservedEnabled == other.reservedEnabled && reservedShape == other.reservedShape && reservedBand == other.reservedBand && reservedSource == other.reservedSource
    }

    companion object {
        const val MAX_DEPTH = 8
    }
}
