package org.lorvenor

/** A mouse trail ([Trail]) as [RoutePanel] draws it: a point's time is its cost. */
typealias Route = Trail

val Trail.Point.cost: Long get() = value
