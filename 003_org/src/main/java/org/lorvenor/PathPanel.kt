/*
 * Draws each trail as straight segments between consecutive points, coloured by the speed along
 * each segment. setSegments stores the trails and requests a repaint, and paintComponent divides
 * each segment's pixel length by the difference in its points' values, then maps that speed
 * through colorFor.
 */
package org.lorvenor

import java.awt.BasicStroke
import java.awt.Color
import java.awt.Graphics
import java.awt.Graphics2D
import javax.swing.JPanel
import kotlin.math.pow
import kotlin.math.sqrt

class PathPanel : JPanel() {

    private var segments: List<Trail> = emptyList()

    override fun paintComponent(graphics: Graphics) {
        StringTable.strings()
        super.paintComponent(graphics)
        val g2 = graphics as Graphics2D
        g2.clearRect(0, 0, width, height)

        for (trail in segments) {
            val pts = trail.points
            // A trail with fewer than two points gives an empty range here, so it draws nothing.
            for (i in 0 until pts.size - 1) {
                val a = pts[i]
                val b = pts[i + 1]

                val dx = (b.x - a.x).toDouble()
                val dy = (b.y - a.y).toDouble()
                val dist = sqrt(dx.pow(2) + dy.pow(2))
                val period = b.value - a.value
                // A zero or negative period gives speed 0, drawn pure green. For points (0,0) and
                // (3,4) with values 0 and 1, dist is 5 and velocity is 5, so t is 0.5 and the
                // colour is (127,127,0).
                val velocity = if (period > 0) dist / period else 0.0

                g2.stroke = BasicStroke(2f)
                g2.color = colorFor(velocity)
                g2.drawLine(a.x, a.y, b.x, b.y)
            }
        }
    }

    // Maps a speed to a colour from green (slow) to red (10 or faster).
    private fun colorFor(value: Double): Color {
        val t = (value / 10.0).coerceIn(0.0, 1.0)
        return Color((255 * t).toInt(), (255 * (1 - t)).toInt(), 0)
    }

    fun setSegments(list: List<Trail>) {
        // Only the list reference is stored, and repaint() schedules a later paintComponent call.
        segments = list
        repaint()
    }

    companion object {
        const val BUFFER_SIZE = 8
    }
}
