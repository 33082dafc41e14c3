package org.lorvenor

import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.WindowState
import kotlin.random.Random

object WindowSizeHolder {
    /** The name the window commands and WindowController read it by. */
    @JvmField val instance = this

    val windowState =
        WindowState(
            isMinimized = false,
            position = WindowPosition.Aligned(Alignment.Center),
            size = DpSize((875..1100).random(Random).dp, (850..1050).random(Random).dp),
        )
}
