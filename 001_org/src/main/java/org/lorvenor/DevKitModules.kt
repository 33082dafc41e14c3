package org.lorvenor

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import kotlin.concurrent.thread
import kotlinx.coroutines.delay
import net.runelite.api.Client as GameClientApi

/**
 * A dev-kit tool window (001 [DevKit]'s modules besides the inspector): it lists what the game client
 * reports for its subject, read again every game tick (600 ms) while the window is open.
 */
abstract class ClientReadout(context: ClientContext) : Checker(context) {
    /** The lines the window shows. */
    abstract fun lines(client: GameClientApi): List<String>

    override fun launch() {
        if (flag().value) return
        flag().value = true
        thread(start = true) {
            application(exitProcessOnExit = false) {
                Window(title = title, onCloseRequest = { flag().value = false; exitApplication() }) {
                    var shown by remember { mutableStateOf(emptyList<String>()) }
                    LaunchedEffect(Unit) {
                        while (true) {
                            shown = lines(context.getRuneliteClient())
                            delay(600)
                        }
                    }
                    LazyColumn(Modifier.fillMaxSize().background(Theme.background).padding(8.dp)) {
                        items(shown) { Text(it, color = Color.White) }
                    }
                }
            }
        }
    }

    /** The texts of a widget group's children, as far as the client holds them. */
    protected fun groupTexts(client: GameClientApi, group: Int): List<String> =
        generateSequence(0) { it + 1 }.map { client.getWidget(group, it) }.takeWhile { it != null }
            .mapNotNull { it!!.text }.filter { it.isNotEmpty() }.toList()
}

/** The chat box's lines (widget group 162). */
class ChatModule(context: ClientContext) : ClientReadout(context) {
    override val title = "Chat"

    override fun lines(client: GameClientApi) = groupTexts(client, 162)
}

/** The inventory's items (widget group 149): name and quantity of each filled slot. */
class InventoryModule(context: ClientContext) : ClientReadout(context) {
    override val title = "Inventory"

    override fun lines(client: GameClientApi): List<String> =
        client.getWidget(149, 0)?.children.orEmpty().filter { it != null && it.itemId > 0 }
            .map { "${client.getItemDefinition(it.itemId).name} x ${it.itemQuantity}" }
}

/** Where the player is: game state, world position, scene base, tick. */
class WorldModule(context: ClientContext) : ClientReadout(context) {
    override val title = "World"

    override fun lines(client: GameClientApi) = listOf(
        "Game state: ${client.gameState}",
        "Position: ${client.localPlayer?.worldLocation}",
        "Scene base: ${client.baseX}, ${client.baseY}",
        "Tick: ${client.tickCount}",
    )
}
