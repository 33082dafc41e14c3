package org.lorvenor

/** A recorded mouse trail for [PathPanel]: canvas points with the time (ms) each was reached. */
class Trail(val points: List<Point>) {
    class Point(val x: Int, val y: Int, val value: Long)
}
