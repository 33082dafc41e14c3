package org.lorvenor

import java.util.concurrent.Semaphore
import kotlinx.coroutines.flow.StateFlow

/*
 * The types of the generic profile dialog (`Dialog`, `SemaphoreRunner`, `SelectItemJob`), which nothing
 * calls: its profile is a [DialogContent], its model a [SeedProvider].
 */

/** A saved profile as the dialog lists it; [DEFAULT] is the dialog's pick before its button, [COMPLETED] after. */
class DialogContent(val title: String?) {
    companion object {
        @JvmField val DEFAULT = DialogContent(null)
        @JvmField val COMPLETED = DialogContent(null)
    }
}

/** The dialog's model: a seed, the script info for a seed, and a lock for exclusive work. */
interface SeedProvider {
    val current: StateFlow<String>
    val semaphore: Semaphore

    fun config(seed: String): ConfigSource
}

/** Runs a block with nothing else of its owner running. */
fun interface ExclusiveRunner {
    fun runExclusive(f: () -> Unit)
}

/** The profile loader (`Flags.profileList.items()`): the saved profiles. */
class ProfileList {
    fun items(): List<DialogContent> = SettingsProfiles().getSettings("").map { DialogContent(it.label) }
}
