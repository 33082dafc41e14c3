package org.lorvenor

import org.lorvenor.script.ScriptManifest
import org.lorvenor.script.sdk.script.LorvenorScriptManifest

/** An entry of the script list; flagged entries sort first. */
interface FlaggedItem {
    val isFlagged: Boolean get() = false

    /** The name the side panel shows. */
    fun scriptName(): String? = null

    /** The author and the category the script picker shows and filters by. */
    fun scriptAuthor(): String? = null
    fun scriptCategory(): String? = null
}

/** A local classic script ([org.lorvenor.script.Script]). */
class ScriptDescriptor(
    val manifest: ScriptManifest?,
    val entryClass: Class<*>,
    val classLoader: ClassLoader,
    val name: String,
    val category: List<String>,
    val authors: String,
    val version: String,
    val description: String,
) : FlaggedItem {
    override fun scriptName(): String = name
    override fun scriptAuthor(): String = authors
    override fun scriptCategory(): String = category.joinToString()
}

/** A local SDK script ([org.lorvenor.script.sdk.script.LorvenorScript]). */
class LegacyScriptDescriptor(
    val manifest: LorvenorScriptManifest?,
    val entryClass: Class<*>,
    val classLoader: ClassLoader,
    val name: String,
    val category: List<String>,
    val authors: String,
    val description: String,
) : FlaggedItem {
    override fun scriptName(): String = name
    override fun scriptAuthor(): String = authors
    override fun scriptCategory(): String = category.joinToString()
}

/**
 * The picker's optional second pick, a settings profile (also called `ItemOption`); the session
 * only carries it. [ScriptRunner.start] takes it as its second parameter.
 */
class SettingsProfile(val label: String?)

/** The game canvas size the session last saw. */
class ScreenSize {
    @Volatile var width = 0
    @Volatile var height = 0

    fun update(width: Int, height: Int) {
        this.width = width
        this.height = height
    }
}

/** Holds the account credentials of the plugin; the session only carries it. */
class CredentialsHolder {
    /** The sign-in resource; the stand-in holds none, so nothing signs in through it. */
    fun getResource(): Any? = null

    companion object {
        val holder = CredentialsHolder()
    }
}
