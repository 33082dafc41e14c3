package org.lorvenor

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body that clears the busy flag.
 */
internal fun BusyStateCoroutine(
    busyState: MutableState<Boolean>
): suspend CoroutineScope.() -> Unit = {
    busyState.value = false
}
