package org.lorvenor

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.graphics.toPixelMap
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class UiHoldersTest {
    /** The colours a body draws with, rendered off screen. */
    private fun colours(body: Any): Set<Int> {
        @Suppress("UNCHECKED_CAST")
        val content = composableLambdaInstance(1, false, body) as @Composable () -> Unit
        val scene = Scene(48, 48) { content() }
        val pixels = scene.scene.render().toComposeImageBitmap().toPixelMap()
        scene.scene.close()
        return (0 until 48).flatMap { x -> (0 until 48).map { y -> pixels[x, y].hashCode() } }.toSet()
    }

    private val white = androidx.compose.ui.graphics.Color.White.hashCode()
    private val gray = androidx.compose.ui.graphics.Color.Gray.hashCode()

    @Test
    fun everyIconAndLabelHolderDraws() {
        val icons = listOf(
            ComposableSingletons.iconLambda, LaunchIconHolder.composable, LaunchIconLambda.INSTANCE,
            WindowComposables.footerContent, IconComposables.contentSecondary, IconComposables.contentPrimary,
            IconContent(Icons.Filled.Add), IconLambda(Icons.Filled.Add), IconComposable(Icons.Filled.Add),
            ExpandIconLambda(mutableStateOf(true)), ExpandToggleIcon(mutableStateOf(false)),
        )
        for (icon in icons) assertTrue(colours(icon).size > 1, icon.javaClass.name)
    }

    @Test
    fun toolbarIconsTakeTheSelectedRowsState() {
        val running = ScriptRows.ListItem().apply { session.status.running.value = true }
        val stopped = ScriptRows.ListItem()
        // Play is white for a stopped script and gray for one that runs.
        assertTrue(white in colours(PlayIconContent(mutableStateListOf(stopped), mutableStateOf(0))))
        assertTrue(gray in colours(PlayIconContent(mutableStateListOf(running), mutableStateOf(0))))
        // 004's play icon reads the same state through its own chain.
        val row = ItemState().apply { options.state.runningState.value = true; options.state.pausedState.value = true }
        assertTrue(white in colours(PlayButtonContent(mutableStateListOf(row), mutableStateOf(0))))
        // Stop is white only while the script runs.
        assertEquals(true, white in colours(StopIconContent(mutableStateListOf(running), mutableStateOf(0))))
        assertEquals(false, white in colours(StopIconContent(mutableStateListOf(stopped), mutableStateOf(0))))
    }

    @Test
    fun devKitHoldsItsReadoutsOverTheGameClient() {
        val client = net.runelite.api.StandInClient().apply {
            tickCount = 7
            widgets[149 shl 16] = net.runelite.api.widgets.Widget(null, 0, 0, arrayOf(net.runelite.api.widgets.Widget(null, 995, 30, null)))
            itemNames[995] = "Coins"
        }
        val context = object : ClientContext {
            override val logger = Logger {}
            override val callbacks = Callbacks()
            override fun getRuneliteClient() = client
        }
        val modules = DevKit(context).modules
        assertEquals(listOf("ChatModule", "InventoryModule", "WorldModule", "InterfaceExplorer"), modules.map { it.javaClass.simpleName })
        assertEquals(listOf("Coins x 30"), (modules[1] as ClientReadout).lines(client))
        assertTrue("Tick: 7" in (modules[2] as ClientReadout).lines(client))
    }
}
