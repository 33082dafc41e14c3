/*
 * Clears a shared Compose boolean state to false whenever execute runs.
 */
package org.lorvenor

import androidx.compose.runtime.MutableState

class ResetFlagJob(private val flag: MutableState<Boolean>) {
    fun execute() { flag.value = false }
}
