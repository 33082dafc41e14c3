package org.lorvenor

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import kotlinx.coroutines.delay
import kotlin.system.exitProcess

/** Run under a display (WindowControllerTest starts it under xvfb-run): the controller drives a real window. */
fun main() = application {
    Window(onCloseRequest = ::exitApplication, state = WindowSizeHolder.windowState) {
        LaunchedEffect(Unit) {
            delay(700)
            val control: WindowControl = WindowController()
            control.setSize(400f, 300f)
            control.setPosition(20f, 30f)
            delay(700)
            println("bounds=${window.x},${window.y},${window.width},${window.height} read=${control.getPosition()} ${control.getSize()}")
            control.minimize()
            delay(700)
            print("minimized=${window.isMinimized} ")
            control.restore()
            delay(700)
            println("restored=${!window.isMinimized}")
            exitProcess(0)
        }
    }
}
