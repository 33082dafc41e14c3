package org.lorvenor

import java.awt.Dimension
import java.awt.Rectangle

class OverlayBounds(private val client: GameClient) {

    private val bottomBarSize = Dimension(519, 165)
    private val minimapSize = Dimension(215, 72)
    private val sidePanelSize = Dimension(204, 275)
    private val chatPanelSize = Dimension(241, 335)
    private val viewBounds = Rectangle(4, 4, 511, 333)
    private val tabBarSize = Dimension(429, 36)
    private val statusBarSize = Dimension(519, 23)
    private val dropdownSize = Dimension(211, 179)

    fun getClient(): GameClient = client

    fun getSize(): Dimension = Dimension(client.getCanvas().getWidth(), client.getCanvas().getHeight())

    fun getBounds(): Rectangle {
        val width = client.getCanvas().getWidth()
        val height = client.getCanvas().getHeight()
        return Rectangle(0, 0, width, height)
    }

    fun isPointBlocked(x: Int, y: Int): Boolean {
        if (!client.getSettings().isResizable()) return viewBounds.contains(x, y)

        val width = client.getCanvas().getWidth()
        val height = client.getCanvas().getHeight()
        val viewport = Rectangle(0, 0, width, height)

        if (!viewport.contains(x, y)) return false

        val offset = getOffsetHeight()
        val dropdownRect = Rectangle(width - dropdownSize.width, 0, dropdownSize.width, dropdownSize.height + offset)
        if (dropdownRect.contains(x, y)) return false

        val statusRect = Rectangle(0, height - statusBarSize.height, statusBarSize.width, statusBarSize.height)
        if (statusRect.contains(x, y)) return false

        val isFixed = client.getSettings().getValue(281) == 1000

        if (isOverlayActive() || !isFixed) {
            val bottomRect = Rectangle(0, height - bottomBarSize.height, bottomBarSize.width, bottomBarSize.height)
            if (bottomRect.contains(x, y)) return false
        }

        val blocked = client.getSettings().isSidePanelLayout()

        if (!blocked) {
            val chatRect = Rectangle(width - chatPanelSize.width, height - chatPanelSize.height, chatPanelSize.width, chatPanelSize.height)
            return !chatRect.contains(x, y)
        }

        // Narrow canvases use the compact bottom-right area
        val areaRect = if (width < 930) {
            Rectangle(width - minimapSize.width, height - minimapSize.height, minimapSize.width, minimapSize.height)
        } else {
            Rectangle(width - tabBarSize.width, height - tabBarSize.height, tabBarSize.width, tabBarSize.height)
        }

        if (areaRect.contains(x, y)) return false

        if (client.getSettings().findValue(171) == -1) return true

        val sideRect = Rectangle(width - sidePanelSize.width, height - sidePanelSize.height - areaRect.height, sidePanelSize.width, sidePanelSize.height)
        return !sideRect.contains(x, y)
    }

    private fun isOverlayActive(): Boolean {
        return if (client.getSettings().isResizable()) client.getSettings().findValue(41) != 1337 else true
    }

    private fun getOffsetHeight(): Int {
        val collapsed = client.getSettings().findValue(13037) == 1
        val maximized = client.getSettings().findValue(5368) == 0
        return when {
            collapsed && maximized -> 30
            collapsed || maximized -> 10
            else -> 0
        }
    }

    companion object {
        const val DEFAULT_SCALE = 8
    }
}
