/*
 * Converts a LevelNode's level and id into scene tiles, or into world tiles by adding the region
 * base, and measures flat distance between nodes.
 */
package org.lorvenor

import kotlin.math.pow
import kotlin.math.sqrt

object PositionUtils {
    @JvmStatic
    fun sceneTileX(node: LevelNode): Int =
        TileCoords.tileOf(node.level)

    @JvmStatic
    fun sceneTileY(node: LevelNode): Int =
        TileCoords.tileOf(node.id)

    @JvmStatic
    fun worldTileX(node: LevelNode): Int =
        TileCoords.tileWithOffset(node.level, node.api.region().baseX())

    @JvmStatic
    fun worldTileY(node: LevelNode): Int =
        TileCoords.tileWithOffset(node.id, node.api.region().baseY())

    /**
     * Straight-line distance on width and depth, truncated, so deltas 3 and 4 give 5.
     */
    @JvmStatic
    fun distanceBetween(origin: LevelNode, target: LevelNode): Int =
        sqrt(
            (target.width.toDouble() - origin.width).pow(2.0) +
            (target.depth.toDouble() - origin.depth).pow(2.0)
        ).toInt()
}
