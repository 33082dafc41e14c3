package org.lorvenor

/** 002's name for a mouse trail ([Trail]), as [RoutePanel] draws it: a point's time is its cost. */
typealias Route = Trail

val Trail.Point.cost: Long get() = value
