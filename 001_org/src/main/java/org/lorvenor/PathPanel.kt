package org.lorvenor

import java.awt.BasicStroke
import java.awt.Color
import java.awt.Graphics
import java.awt.Graphics2D
import javax.swing.JPanel
import kotlin.math.pow
import kotlin.math.sqrt

class PathPanel : JPanel() {
    private var items: List<Trail> = emptyList()

    override fun paintComponent(g: Graphics) {
        super.paintComponent(g)
        val g2 = g as Graphics2D
        g2.clearRect(0, 0, width, height)
        for (t in items) {
            val pts = t.points
            for (i in 0 until pts.size - 1) {
                val from = pts[i]
                val to = pts[i + 1]
                val dist = sqrt((to.x - from.x).toDouble().pow(2.0) +
                        (to.y - from.y).toDouble().pow(2.0))
                val dt = (to.time - from.time).toDouble()
                // Segments without a positive time step count as speed 0
                val speed = if (dt > 0) dist / dt else 0.0
                g2.stroke = BasicStroke(2f)
                g2.color = speedToColor(speed)
                g2.drawLine(from.x, from.y, to.x, to.y)
            }
        }
    }

    // Green at speed 0, shading to red at speed 10 and above
    private fun speedToColor(s: Double): Color {
        val clamp = (s / 10.0).coerceIn(0.0, 1.0)
        return Color((255 * clamp).toInt(), (255 * (1 - clamp)).toInt(), 0)
    }

    fun setItems(list: List<Trail>) {
        items = list
        repaint()
    }

    companion object {
        const val maxSegments = 8
    }
}
