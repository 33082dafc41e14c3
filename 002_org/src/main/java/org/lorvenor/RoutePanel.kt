/*
 * Draws each Route as a chain of 2-pixel segments, coloured by distance covered per unit of cost
 * gained. setPaths replaces the list and repaints, and painting leaves only a cleared panel while
 * RenderState.flags() is nonzero.
 */
package org.lorvenor

import java.awt.BasicStroke
import java.awt.Color
import java.awt.Graphics
import java.awt.Graphics2D

import javax.swing.JPanel

import kotlin.math.pow
import kotlin.math.sqrt

class RoutePanel : JPanel() {
    companion object {
        const val DEFAULT_CAPACITY = 8
    }

    private var paths: List<Route> = emptyList()

    override fun paintComponent(g: Graphics) {
        super.paintComponent(g)
        val g2d = g as Graphics2D

        val flag = RenderState.flags()

        g2d.clearRect(0, 0, width, height)

        // While the render flag is set the panel is only cleared.
        if (flag != 0) return

        paths.forEach { path ->
            for (i in 0 until path.points.size - 1) {
                val a = path.points[i]
                val b = path.points[i + 1]

                val distance = sqrt((b.x - a.x).toDouble().pow(2) + (b.y - a.y).toDouble().pow(2))
                val cost = b.cost - a.cost
                // A segment whose cost does not rise gets ratio 0 and is drawn pure green.
                val ratio = if (cost > 0) distance / cost else 0.0

                g2d.stroke = BasicStroke(2f)
                g2d.color = colorFor(ratio)
                g2d.drawLine(a.x, a.y, b.x, b.y)
            }
        }
    }

    private fun colorFor(d: Double): Color {
        // Ratios from 0 to 10 map onto green to red, so a ratio of 5 gives Color(127, 127, 0), and
        // anything above 10 stays red.
        val clamped = (d / 10.0).coerceIn(0.0, 1.0)
        return Color((255 * clamped).toInt(), (255 * (1 - clamped)).toInt(), 0)
    }

    fun setPaths(paths: List<Route>) {
        this.paths = paths
        repaint()
    }
}
