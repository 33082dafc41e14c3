/*
 * Draws debug text over the game view: the local player's coordinates, NPCs, nearby game objects,
 * ground items, projectiles, graphics objects, a label for the widget under the mouse, and a game
 * tick counter. render checks RenderState.current() and the logged-in state, sets anti-aliasing
 * and the font, and then calls each draw method in a fixed order. Each draw method checks its own
 * settings toggle. Most labels are placed with Perspective.getCanvasTextLocation, which projects a
 * scene point onto the canvas. The literal text comes from a companion table that decodeString
 * unpacks by id and seed, and it is cached after the first call.
 */
package org.lorvenor

import java.awt.Color
import java.awt.Dimension
import java.awt.Font
import java.awt.FontMetrics
import java.awt.Graphics2D
import java.awt.Rectangle
import java.awt.RenderingHints
import java.util.LinkedHashSet
import net.runelite.api.Client
import net.runelite.api.GameState
import net.runelite.api.ItemComposition
import net.runelite.api.Perspective
import net.runelite.api.Player
import net.runelite.api.Point
import net.runelite.api.coords.LocalPoint
import net.runelite.api.events.GameStateChanged
import net.runelite.api.events.GameTick
import net.runelite.api.widgets.Widget
import net.runelite.client.ui.overlay.Overlay
import net.runelite.client.ui.overlay.OverlayLayer
import net.runelite.client.ui.overlay.OverlayPosition
import net.runelite.client.ui.overlay.OverlayUtil

/**
 * Overlay whose draw settings (toggles, colors, font size, object radius) are all read from
 * overlaySettings on every frame, so a settings change shows up on the next render.
 */
class DebugOverlay(
    private val client: Client,
    private val overlaySettings: OverlaySettings
) : Overlay() {
    
    /**
     * DYNAMIC positioning lets the overlay draw anywhere on the canvas, and ALWAYS_ON_TOP keeps it
     * above the other overlay layers.
     */
    init {
        position = OverlayPosition.DYNAMIC
        layer = OverlayLayer.ALWAYS_ON_TOP
        priority = 0.25f
    }
    
    override fun render(d: Graphics2D): Dimension? {
        // When RenderState.current() is null, only the tick counter is drawn, and that happens
        // before the login check and before the font is set. In every case render returns null, so
        // the overlay reports no size of its own.
        val s = RenderState.current() ?: return null.also { drawTickCount(d) }
        if (client.gameState != GameState.LOGGED_IN) {
            return null
        }
        d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        // The font family comes from the decoded string table. The style is always bold, and the
        // point size is read from settings on each frame.
        d.font = Font(decodeString(12316, -9953), Font.BOLD, overlaySettings.fontSize())
        // The draw order sets the stacking: a later call paints over an earlier one, so the tick
        // counter ends up on top.
        drawPlayerCoordinates(d)
        drawNpcs(d)
        drawGameObjects(d)
        drawGroundItems(d)
        drawProjectiles(d)
        drawGraphicsObjects(d)
        drawHoveredItems(d)
        drawTickCount(d)
        return null
    }
    
    private fun drawPlayerCoordinates(d: Graphics2D) {
        val s = RenderState.current()
        if (!overlaySettings.showPlayerCoordinates()) return
        val player: Player = client.localPlayer ?: return
        val worldLocation = player.worldLocation
        val localLocation: LocalPoint? = player.localLocation
        if (localLocation != null) {
            val x: Int = worldLocation.x
            val y: Int = worldLocation.y
            // The projection centers on the width of this world-coordinate text and returns null
            // when the local point can't be placed on the canvas.
            val canvasTextLocation: Point? = Perspective.getCanvasTextLocation(
                client, d, localLocation,
                decodeString(12292, 5865) + x + decodeString(12314, -7336) + y, 0
            )
            // The world-coordinate line and its color are set only when RenderState.current() is
            // non-null. Otherwise the scene-coordinate line below uses whatever color d last had.
            if (s != null) {
                if (canvasTextLocation == null) return
                d.color = overlaySettings.playerCoordinatesColor()
                d.drawString(
                    decodeString(12296, 1145) + worldLocation.x + decodeString(12301, -30207) + worldLocation.y,
                    canvasTextLocation.x,
                    canvasTextLocation.y
                )
            }
            val sceneX: Int = localLocation.sceneX
            val sceneY: Int = localLocation.sceneY
            // The scene coordinates go one line lower, at 15 pixels below the projected point.
            // This reuses the location computed for the world-coordinate text, so both lines share
            // the same x.
            d.drawString(
                decodeString(12293, -12983) + sceneX + decodeString(12301, -30207) + sceneY,
                canvasTextLocation!!.x,
                canvasTextLocation.y + 15
            )
        }
    }
    
    private fun drawNpcs(d: Graphics2D) {
        val s = RenderState.current()
        if (!overlaySettings.showNpcs()) return
        val npcs: List<NpcInfo> = NpcQuery.all(client)
        for (npc in npcs) {
            if (s == null) break
            // NPCs without a local location are skipped, so getCanvasTextLocation is only ever
            // given a non-null point.
            if (npc.localLocation == null) continue
            val name = NpcQuery.format(npc, NameFormat.NAME_AND_ID)
            val canvasTextLocation = Perspective.getCanvasTextLocation(
                client, d, npc.localLocation!!, name, npc.logicalHeight + 20
            )
            if (s != null && canvasTextLocation != null) {
                d.color = overlaySettings.npcColor()
                OverlayUtil.renderTextLocation(d, canvasTextLocation, name, overlaySettings.npcColor())
            }
            if (s == null) break
        }
    }
    
    private fun drawGameObjects(d: Graphics2D) {
        val s = RenderState.current()
        if (!overlaySettings.showGameObjects()) return
        if (s != null && !overlaySettings.showGameObjectLabels()) return
        // LinkedHashSet keeps the kinds in the order they are added: decorative, wall, ground,
        // game. Each kind is included only when its own toggle is on.
        val kinds: MutableSet<ObjectKind> = LinkedHashSet()
        if (overlaySettings.showDecorative()) kinds.add(ObjectKind.DECORATIVE)
        if (overlaySettings.showWalls()) kinds.add(ObjectKind.WALL)
        if (overlaySettings.showGround()) kinds.add(ObjectKind.GROUND)
        if (overlaySettings.showGame()) kinds.add(ObjectKind.GAME)
        val radius: Int = overlaySettings.gameObjectRadius()
        // The search is limited by the configured radius and the chosen kinds. Each result carries
        // its own kind, which then picks the label color.
        val objects: List<GameObjectInfo> = GameObjectQuery.find(client, radius, kinds)
        for (o in objects) {
            val color: Color = getTypeColor(o.kind)
            val name: String = GameObjectQuery.name(o, ObjectNameFormat.NAME_AND_ID)
            val canvasTextLocation: Point? = Perspective.getCanvasTextLocation(client, d, o.localLocation, name, 0)
            if (s == null) break
            if (canvasTextLocation != null) {
                d.color = color
                OverlayUtil.renderTextLocation(d, canvasTextLocation, name, color)
            }
            if (s == null) break
        }
    }
    
    /**
     * The when expression covers every ObjectKind, so adding a kind means adding a branch here
     * along with its color setting.
     */
    private fun getTypeColor(kind: ObjectKind): Color {
        return when (kind) {
            ObjectKind.DECORATIVE -> overlaySettings.decorativeColor()
            ObjectKind.WALL -> overlaySettings.wallColor()
            ObjectKind.GROUND -> overlaySettings.groundColor()
            ObjectKind.GAME -> overlaySettings.gameColor()
        }
    }
    
    private fun drawGroundItems(d: Graphics2D) {
        val s = RenderState.current()
        if (!overlaySettings.showGroundItems()) return
        val items: List<GroundItemInfo> = ItemQuery.groundItems(client)
        for (item in items) {
            // WITH_QUANTITY asks ItemQuery for a label that includes the stack size. The label is
            // drawn at the item's tile with no height offset.
            val name: String = ItemQuery.name(item, ItemNameFormat.WITH_QUANTITY)
            val canvasTextLocation: Point? = Perspective.getCanvasTextLocation(client, d, item.localLocation, name, 0)
            if (s == null) break
            if (canvasTextLocation != null) {
                d.color = overlaySettings.groundItemColor()
                OverlayUtil.renderTextLocation(d, canvasTextLocation, name, overlaySettings.groundItemColor())
            }
            if (s == null) break
        }
    }
    
    private fun drawProjectiles(d: Graphics2D) {
        val s = RenderState.current()
        if (!overlaySettings.showProjectiles()) return
        // Null entries in the projectile list are skipped without ending the loop.
        val projectiles = client.projectiles
        for (projectile in projectiles) {
            if (s == null) break
            if (projectile == null) continue
            // A projectile's x and y are converted with toInt, which drops the fraction toward
            // zero. The label goes at that local point, at height offset 0 rather than the
            // projectile's own height.
            val point = LocalPoint(projectile.x.toInt(), projectile.y.toInt())
            val id: Int = projectile.id
            val name = decodeString(12302, 21595) + id
            val canvasTextLocation: Point? = Perspective.getCanvasTextLocation(client, d, point, name, 0)
            if (s != null && canvasTextLocation != null) {
                d.color = overlaySettings.projectileColor()
                OverlayUtil.renderTextLocation(d, canvasTextLocation, name, overlaySettings.projectileColor())
            }
            if (s == null) break
        }
    }
    
    private fun drawGraphicsObjects(d: Graphics2D) {
        val s = RenderState.current()
        if (!overlaySettings.showGraphicsObjects()) return
        val graphicsObjects = client.graphicsObjects
        for (obj in graphicsObjects) {
            if (s == null) break
            if (obj == null) continue
            // Graphics objects with no location are skipped, like null entries, rather than ending
            // the loop.
            val location: LocalPoint = obj.location ?: continue
            val id: Int = obj.id
            val name = decodeString(12291, 22910) + id
            val canvasTextLocation: Point? = Perspective.getCanvasTextLocation(client, d, location, name, 0)
            if (s != null && canvasTextLocation != null) {
                d.color = overlaySettings.graphicsObjectColor()
                OverlayUtil.renderTextLocation(d, canvasTextLocation, name, overlaySettings.graphicsObjectColor())
            }
            if (s == null) break
        }
    }
    
    private fun drawHoveredItems(d: Graphics2D) {
        val s = RenderState.current()
        if (!overlaySettings.showHoveredItems()) return
        val mouseCanvasPosition: Point = client.mouseCanvasPosition ?: return
        // The hovered-item lookup returns early when there's no mouse position, when widget (149,
        // 0) is absent, or when it has no children.
        val itemContainer: Widget = client.getWidget(149, 0) ?: return
        val mousePos = java.awt.Point(mouseCanvasPosition.x, mouseCanvasPosition.y)
        val containerItems: Array<Widget> = itemContainer.children ?: return
        for (item in containerItems) {
            if (s == null) break
            val itemBounds: Rectangle = item.bounds ?: continue
            // Only children whose bounds contain the mouse get a label. If bounds overlap, each
            // matching child draws its own box at the same spot.
            if (!itemBounds.contains(mousePos)) continue
            val itemId: Int = item.itemId
            // A child whose itemId is -1 gets no label.
            if (itemId == -1) continue
            val itemComposition: ItemComposition = client.getItemDefinition(itemId)
            // A null definition name falls back to a decoded placeholder, so drawLabel always
            // receives a non-null name.
            val itemName: String = itemComposition.name ?: decodeString(12318, 5147)
            val quantity: Int = item.itemQuantity
            drawLabel(d, mousePos, itemName, itemId, quantity)
        }
    }
    
    private fun drawLabel(d: Graphics2D, mousePos: java.awt.Point, name: String, itemId: Int, quantity: Int) {
        // The quantity is added only when it is above 1. A quantity of 1 or less shows just the
        // name and the id.
        val label = if (quantity > 1) {
            "$name${decodeString(12299, 31467)}$itemId${decodeString(12317, 32542)}$quantity"
        } else {
            "$name${decodeString(12294, -26175)}$itemId"
        }
        // The text baseline sits 15 pixels right of and 5 pixels above the mouse, so the box
        // doesn't cover the pointer.
        val x: Int = mousePos.x + 15
        val y: Int = mousePos.y - 5
        val metrics: FontMetrics = d.fontMetrics
        val textWidth: Int = metrics.stringWidth(label)
        val textHeight: Int = metrics.height
        val padding = 4
        // The box hugs the text with 4 pixels of padding. For a mouse at (100, 200), a text width
        // of 80 and a line height of 15, the baseline is (115, 195) and the rectangle is x 111, y
        // 176, width 88, height 23. Its bottom edge lands at 199, which is 4 below the baseline.
        val rx = x - padding
        val ry = y - textHeight - padding
        val rw = textWidth + padding * 2
        val rh = textHeight + padding * 2
        // The box is filled first in black at alpha 200 and then outlined and written in
        // labelColor, so the text stays readable over busy scenery.
        d.color = Color(0, 0, 0, 200)
        d.fillRect(rx, ry, rw, rh)
        d.color = overlaySettings.labelColor()
        d.drawRect(rx, ry, rw, rh)
        d.color = overlaySettings.labelColor()
        d.drawString(label, x, y)
    }
    
    private fun drawTickCount(d: Graphics2D) {
        if (!overlaySettings.showTickCount()) return
        // client.tickCount is read fresh on each frame, so the counter changes only when the game
        // advances a tick, not on every render.
        val tickCount: Int = client.tickCount
        val text = decodeString(12288, -6447) + tickCount
        // The counter is fixed near the top-left corner. With a text width of 60 and a line height
        // of 15, the box is x 6, y 6, width 68, height 23.
        val x = 10
        val y = 25
        val metrics: FontMetrics = d.fontMetrics
        val textWidth: Int = metrics.stringWidth(text)
        val textHeight: Int = metrics.height
        val padding = 4
        val rx = x - padding
        val ry = y - textHeight - padding
        val rw = textWidth + padding * 2
        val rh = textHeight + padding * 2
        // The background here is lighter than the hover label's: alpha 150 against 200.
        d.color = Color(0, 0, 0, 150)
        d.fillRect(rx, ry, rw, rh)
        d.color = overlaySettings.tickCountColor()
        d.drawRect(rx, ry, rw, rh)
        d.color = overlaySettings.tickCountColor()
        d.drawString(text, x, y)
    }
    
    fun onGameStateChanged(changed: GameStateChanged) {
    }
    
    fun onGameTick(tick: GameTick) {
    }
    
    companion object {
        const val FONT_SIZE = 8

        /**
         * Seven chunk keys are applied in rotation, so the key at character j is CHUNK_KEYS[j % 7]
         * combined by xor with the current section's chunk key.
         */
        private val CHUNK_KEYS: IntArray = intArrayOf(89, 51, 7, 87, 30, 38, 15)

        /**
         * Both tables have 21 slots and are indexed the same way, so a decoded string lives in the
         * same slot as its encoded source.
         */
        private val ENCODED_STRINGS: Array<String?> = arrayOfNulls(21)
        private val DECODED_STRINGS: Array<String?> = arrayOfNulls(21)

        // Unpacks the length-prefixed chunks of both data sections into the encoded string table
        init {
            // The first chunk of a section has no length prefix; its length is the section's
            // starting chunkLength, 12 for the first section and 3 for the second. Every later
            // chunk is preceded by one character whose code gives its length.
            var count = 0
            var data = ""
            var length = data.length
            var chunkLength = 12
            var pos = -1
            var chunkKey = 55
            var lastSection = false
            if (data.length > 0)
            while (true) {
                // pos starts at -1 and is incremented before each read. This steps past the length
                // character of each prefixed chunk, and for the first chunk it lands on index 0.
                pos++
                val chars = data.substring(pos, pos + chunkLength).toCharArray()
                var j = 0
                do {
                    chars[j] = (chars[j].code xor (chunkKey xor CHUNK_KEYS[j % 7])).toChar()
                    j++
                } while (j < chars.size)
                ENCODED_STRINGS[count++] = String(chars).intern()
                pos += chunkLength
                // After the first section runs out, the reader resets to the second section with
                // its own start length and chunk key. It stops after the second section ends, so
                // it makes exactly two passes.
                if (pos < length) {
                    chunkLength = data[pos].code
                    continue
                }
                if (lastSection) break
                data = ""
                length = data.length
                chunkLength = 3
                pos = -1
                chunkKey = 94
                lastSection = true
            }
        }

        /**
         * Has 256 entries, one for each possible low byte of a string's first encoded character.
         */
        private val KEY_TABLE: IntArray = intArrayOf(
            154, 158, 177, 232, 12, 32, 209, 74, 138, 60,
            246, 224, 201, 23, 110, 130, 241, 207, 29, 234,
            87, 15, 36, 57, 188, 78, 233, 225, 133, 220,
            141, 210, 53, 223, 99, 153, 191, 186, 127, 33,
            163, 39, 160, 9, 203, 3, 129, 70, 26, 167,
            156, 123, 83, 242, 152, 14, 161, 168, 46, 149,
            41, 18, 159, 121, 17, 19, 24, 215, 63, 134,
            172, 91, 249, 11, 255, 135, 176, 175, 157, 45,
            202, 96, 56, 226, 5, 230, 48, 61, 150, 107,
            227, 198, 185, 212, 119, 31, 50, 81, 190, 240,
            211, 13, 204, 104, 228, 218, 35, 71, 69, 250,
            252, 66, 90, 108, 105, 174, 115, 80, 77, 148,
            216, 124, 114, 253, 208, 137, 125, 145, 102, 111,
            103, 205, 236, 113, 251, 248, 195, 170, 143, 97,
            8, 120, 64, 65, 243, 239, 181, 40, 62, 229,
            136, 94, 128, 147, 20, 1, 235, 76, 166, 196,
            214, 116, 30, 139, 173, 146, 244, 164, 162, 10,
            51, 165, 34, 187, 16, 0, 21, 140, 7, 27,
            178, 193, 197, 42, 88, 131, 49, 151, 237, 22,
            93, 144, 47, 222, 231, 92, 68, 247, 254, 171,
            217, 59, 199, 192, 6, 179, 55, 75, 194, 106,
            89, 72, 101, 180, 73, 126, 189, 169, 117, 112,
            85, 142, 37, 54, 155, 28, 118, 109, 82, 38,
            122, 43, 245, 44, 52, 58, 2, 183, 98, 95,
            182, 206, 219, 84, 100, 213, 184, 86, 79, 221,
            67, 25, 200, 238, 4, 132
        )

        // Decodes the string stored under the given id, caching the result
        private fun decodeString(id: Int, seed: Int): String {
            // The id is combined by xor with 12302 and masked to 16 bits. For example, 12302 maps
            // to slot 0 and 12316 to slot 18. Every id used in this class lands in slots 0 to 20.
            val index = (id xor 12302) and 65535
            if (ENCODED_STRINGS[index] == null) return ""
            if (DECODED_STRINGS[index] == null) {
                val chars = ENCODED_STRINGS[index]!!.toCharArray()
                // tableKey is read from the first character before the loop overwrites it, because
                // that character is decoded too.
                val tableKey = KEY_TABLE[chars[0].code and 255]
                // Both keys are wrapped into 0..255. For a seed of 0x1234 and a tableKey of 0x40,
                // evenKey is 0x34 − 0x40 + 256 = 244 and oddKey is 0x12 − 0x40 + 256 = 210.
                var evenKey = (seed and 255) - tableKey
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((seed and 65535) ushr 8) - tableKey
                if (oddKey < 0) {
                    oddKey += 256
                }
                var pos = 0
                val length = chars.size
                while (pos < length) {
                    val c = chars[pos]
                    // Even and odd positions keep separate keys. Each key is rotated right by 3
                    // within 8 bits and then combined by xor with the character just decoded, so
                    // every character depends on the earlier decoded characters of the same
                    // parity.
                    if (pos % 2 == 0) {
                        chars[pos] = (c.code xor evenKey).toChar()
                        evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[pos].code) and 255
                    } else {
                        chars[pos] = (c.code xor oddKey).toChar()
                        oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[pos].code) and 255
                    }
                    pos++
                }
                // The result is cached per slot, so later calls with the same id return the first
                // decoded string whatever seed they pass.
                DECODED_STRINGS[index] = String(chars).intern()
            }
            return DECODED_STRINGS[index]!!
        }
    }
}
