package org.lorvenor

import java.awt.event.KeyEvent
import net.runelite.api.GameState

// What the login and break handler [BotRunner] takes from its context.

enum class Setting {
    LoginBotEnabled
}

/** The handler's settings. */
class Settings

/** Which settings are on. */
class SettingsStore {
    private val enabled = mutableSetOf<Setting>()

    fun isEnabled(setting: Setting): Boolean = setting in enabled

    fun setEnabled(setting: Setting, on: Boolean) {
        if (on) enabled.add(setting) else enabled.remove(setting)
    }
}

/**
 * The break handler's checks: ready while the game is logged in; each issue is a check with its fix,
 * none until a host sets them.
 */
class HealthChecks(private val context: ClientContext) {
    var primary: Pair<() -> Boolean, () -> Boolean>? = null
    var secondary: Pair<() -> Boolean, () -> Boolean>? = null
    var tertiary: Pair<() -> Boolean, () -> Boolean>? = null

    fun isReady(): Boolean = context.client.gameState == GameState.LOGGED_IN

    fun hasPrimaryIssue(): Boolean = primary?.first?.invoke() == true

    fun hasSecondaryIssue(): Boolean = secondary?.first?.invoke() == true

    fun hasTertiaryIssue(): Boolean = tertiary?.first?.invoke() == true

    fun fixPrimaryIssue(): Boolean = primary?.second?.invoke() == true

    fun fixSecondaryIssue(): Boolean = secondary?.second?.invoke() == true

    fun fixTertiaryIssue(): Boolean = tertiary?.second?.invoke() == true
}

/** The wait between the handler's rounds, as [BotRunner] calls it (`setWorld(3000)`); stopping ends it. */
class WorldWait {
    fun setWorld(millis: Int) {
        try {
            Thread.sleep(millis.toLong())
        } catch (e: InterruptedException) {
            throw BotStoppedException()
        }
    }
}

/** Ends the handler's thread quietly. */
class BotStoppedException : RuntimeException()

/**
 * The account the handler logs in: on the game's login screen it types the username, Tab, the password
 * and Enter, then the authenticator code of [totpSecret] (from [TotpGenerator]) and Enter.
 */
class AccountSession(private val context: ClientContext) {
    @Volatile var username: String? = null
    @Volatile var password: String? = null
    @Volatile var totpSecret: String? = null

    /** How long a login may take before the attempt counts as failed. */
    @Volatile var loginTimeoutMillis = 5000L

    /** Logs in; true once the game reports logged in. */
    fun isOk(): Boolean {
        val user = context.loginUsername ?: context.client.username ?: return false
        val input = context.getInput()
        input.typeString(user, false)
        input.typeChar(KeyEvent.VK_TAB, '\t')
        input.typeString(context.loginPassword ?: password ?: "", true)
        totpSecret?.let { input.typeString(TotpGenerator.generateCode(it), true) }
        return context.timing().waitUntil(loginTimeoutMillis) { context.client.gameState == GameState.LOGGED_IN }
    }
}

/** The context's pause, as [KeypadEntry] reads it: invalid once it no longer holds. */
class PauseState {
    @Volatile var paused = false

    fun isInvalid(): Boolean = !paused
}
