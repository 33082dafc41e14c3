package org.lorvenor

import java.awt.Point
import java.awt.Rectangle
import net.runelite.api.widgets.Widget

// 006's names for the input, widget and random helpers it calls.

/** 006's forms of the input calls: a five-argument drag is 005's sweep, holding an arrow is 005's typeKeysUntil. */
fun InputController.dragMouse(startX: Int, startY: Int, endX: Int, endY: Int, speed: Int) = sweepMouse(startX, startY, endX, endY, speed)

fun InputController.holdKeyUntil(direction: Direction, condition: () -> Boolean) = typeKeysUntil(KeySequence.valueOf(direction.name), condition)

/** The two ends of a mouse drag. */
class PointPair(private val start: Point, private val end: Point) {
    fun getStart(): Point = start

    fun getEnd(): Point = end
}

/** Human-like random values, from [RandomSource]. */
object Humanizer {
    object Interpolator {
        @JvmStatic
        fun randomBetween(min: Int, max: Int): Int = RandomSource.INSTANCE.nextInt(min, max)

        @JvmStatic
        fun randomGaussian(min: Int, max: Int, mean: Int, deviation: Int): Int = RandomSource.INSTANCE.gaussianBounded(min, max, mean, deviation)
    }
}

object RandomUtil {
    @JvmStatic
    fun boundedGaussian(min: Int, max: Int, mean: Int, deviation: Int): Long = RandomSource.INSTANCE.gaussianBounded(min, max, mean, deviation).toLong()

    @JvmStatic
    fun gaussian(mean: Int, deviation: Int): Long = RandomSource.INSTANCE.gaussianInt(mean, deviation).toLong()
}

/** Guard holder: its args are non-null on the working path. */
object ArgsSource {
    private val args = IntArray(0)

    @JvmStatic
    fun getArgs(): IntArray? = args
}

object VarcHelper {
    /** A client variable of the game client. */
    @JvmStatic
    fun readVarc(client: net.runelite.api.Client, context: ClientContext, id: Int): Int = client.getVarcIntValue(id)
}

object WidgetUtils {
    /** A widget is visible when it is there and neither it nor a parent is hidden. */
    @JvmStatic
    fun isVisible(widget: Widget?, client: net.runelite.api.Client): Boolean = widget != null && !widget.isHidden
}

/** The size of the game's canvas. */
fun ClientContext.getClientState(): Rectangle = getRuneliteClient().canvas.bounds

fun ClientContext.worldView(): net.runelite.api.Client = getRuneliteClient()

/** 006's widget accessor: a widget by group and child of the game client, and whether a group is open. */
fun ClientContext.widgets(): GameWidgets = GameWidgets(getRuneliteClient())

class GameWidgets(private val client: net.runelite.api.Client) {
    fun widget(group: Int, child: Int): Widget? = client.getWidget(group, child)

    fun isSlotSet(group: Int): Boolean = WidgetUtils.isVisible(client.getWidget(group, 0), client)
}

/** Clicks a widget: a click at a point within its bounds; false when it has none. */
fun ClientContext.widgetManager(): WidgetClicker = WidgetClicker(getInput())

class WidgetClicker(private val input: InputController) {
    fun scroll(widget: Widget): Boolean {
        val bounds = widget.bounds ?: return false
        input.clickWithin(bounds, 1)
        return true
    }
}

/** Waits and pauses on the script's thread. */
fun ClientContext.timing(): Timing = Timing

object Timing {
    fun waitUntil(timeoutMillis: Long, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMillis
        while (System.currentTimeMillis() < end) {
            if (condition()) return true
            Thread.sleep(20)
        }
        return condition()
    }

    fun sleep(millis: Long) = Thread.sleep(millis)
}

/** The text typed in the chat box (client string 335). */
fun ClientContext.currentMessage(): TypedMessage? = getRuneliteClient().getVarcStrValue(335)?.let { TypedMessage(it) }

class TypedMessage(private val text: String?) {
    fun text(): String? = text
}


/** 005's name for the viewport hit test, with its member names (its `isPointBlocked` is true inside the game view). */
typealias OverlayBounds = LayoutBounds

fun LayoutBounds.getSize() = getClientSize()

fun LayoutBounds.getBounds() = getClientBounds()

fun LayoutBounds.isPointBlocked(x: Int, y: Int) = containsPoint(x, y)
