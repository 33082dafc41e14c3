package org.lorvenor

import java.awt.Color
import net.runelite.api.Client
import net.runelite.api.NPC
import net.runelite.api.TileItem
import net.runelite.api.TileObject
import net.runelite.api.coords.LocalPoint

/**
 * What the debug overlay draws: each part has its own switch, and [enabled] (the side panel's
 * debug toggle) turns them all on or off.
 */
class OverlaySettings {
    @Volatile var enabled = false
    var playerCoordinates = true
    var npcs = true
    var gameObjects = true
    var gameObjectLabels = true
    var decorative = true
    var walls = true
    var ground = true
    var game = true
    var groundItems = true
    var projectiles = true
    var graphicsObjects = true
    var hoveredItems = true
    var tickCount = true
    var radius = 10

    fun showPlayerCoordinates() = enabled && playerCoordinates
    fun showNpcs() = enabled && npcs
    fun showGameObjects() = enabled && gameObjects
    fun showGameObjectLabels() = gameObjectLabels
    fun showDecorative() = decorative
    fun showWalls() = walls
    fun showGround() = ground
    fun showGame() = game
    fun showGroundItems() = enabled && groundItems
    fun showProjectiles() = enabled && projectiles
    fun showGraphicsObjects() = enabled && graphicsObjects
    fun showHoveredItems() = enabled && hoveredItems
    fun showTickCount() = enabled && tickCount
    fun gameObjectRadius() = radius
    fun fontSize() = DebugOverlay.FONT_SIZE + 4
    fun playerCoordinatesColor(): Color = Color.WHITE
    fun npcColor(): Color = Color.YELLOW
    fun decorativeColor(): Color = Color.LIGHT_GRAY
    fun wallColor(): Color = Color.ORANGE
    fun groundColor(): Color = Color.GREEN
    fun gameColor(): Color = Color.CYAN
    fun groundItemColor(): Color = Color.MAGENTA
    fun projectileColor(): Color = Color.RED
    fun graphicsObjectColor(): Color = Color.PINK
    fun labelColor(): Color = Color.WHITE
    fun tickCountColor(): Color = Color.GREEN
}

/** Guard holder of the debug overlay: non-null gives the working path. */
object RenderState {
    @JvmStatic fun current(): Any? = this

    /** 002 RoutePanel's flag: 0 draws the trails. */
    @JvmStatic fun flags(): Int = 0
}

enum class NameFormat { NAME_ONLY, NAME_AND_ID }

enum class ObjectNameFormat { NAME_ONLY, NAME_AND_ID }

enum class ItemNameFormat { NAME_ONLY, ID_ONLY, NAME_AND_ID, WITH_QUANTITY, WITH_VALUE, DETAILED }

enum class ObjectKind { DECORATIVE, WALL, GROUND, GAME }

class NpcInfo(val npc: NPC) {
    val localLocation: LocalPoint? get() = npc.localLocation
    val logicalHeight: Int get() = npc.logicalHeight
}

class GameObjectInfo(val obj: TileObject, val kind: ObjectKind) {
    val localLocation: LocalPoint get() = obj.localLocation
}

class GroundItemInfo(val item: TileItem, val name: String?) {
    val localLocation: LocalPoint get() = item.localLocation
}

object NpcQuery {
    fun all(client: Client): List<NpcInfo> = client.npcs.map(::NpcInfo)

    fun format(npc: NpcInfo, format: NameFormat): String =
        if (format == NameFormat.NAME_AND_ID) "${npc.npc.name} (${npc.npc.id})" else "${npc.npc.name}"
}

object GameObjectQuery {
    /** The objects of [kinds] within [radius] tiles of the local player. */
    fun find(client: Client, radius: Int, kinds: Set<ObjectKind>): List<GameObjectInfo> {
        val here = client.localPlayer?.localLocation ?: return emptyList()
        return client.tileObjects.map { GameObjectInfo(it, ObjectKind.values()[it.kind]) }.filter {
            it.kind in kinds && Math.abs(it.localLocation.sceneX - here.sceneX) <= radius &&
                Math.abs(it.localLocation.sceneY - here.sceneY) <= radius
        }
    }

    fun name(o: GameObjectInfo, format: ObjectNameFormat): String =
        if (format == ObjectNameFormat.NAME_AND_ID) "${o.obj.name} (${o.obj.id})" else "${o.obj.name}"
}

object ItemQuery {
    fun groundItems(client: Client): List<GroundItemInfo> =
        client.groundItems.map { GroundItemInfo(it, client.getItemDefinition(it.id).name) }

    fun name(item: GroundItemInfo, format: ItemNameFormat): String = when (ModeIndex.MODE_INDEX[format.ordinal]) {
        1 -> "${item.name}"
        2 -> "${item.item.id}"
        else -> if (item.item.quantity > 1) "${item.name} x${item.item.quantity}" else "${item.name}"
    }
}
