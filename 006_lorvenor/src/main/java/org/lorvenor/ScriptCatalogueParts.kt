package org.lorvenor

import java.io.File

/*
 * The script catalogue under the other names the picker parts use: DialogViewModel (the model),
 * ScriptListing / DialogItem (a list item) and ItemOption (the optional profile).
 */
typealias DialogViewModel = ScriptCatalogue
typealias ScriptListing = FlaggedItem
typealias DialogItem = FlaggedItem
typealias ItemOption = SettingsProfile

/** The scripts the picker lists: the server's list (none when it can't be had), then the script classes of the scripts folder. */
fun ScriptCatalogue.loadScripts(): List<FlaggedItem> {
    val server = try {
        fetchScripts()
    } catch (e: Exception) {
        val log = LogManager.logger()
        if (log.isEnabled(LogLevel.WARN)) log.log(LogLevel.WARN, "server script list: $e")
        emptyList()
    }
    return server + scanLocalScripts()
}

fun FlaggedItem.getName(): String = scriptName() ?: ""
fun FlaggedItem.getAuthor(): String = scriptAuthor() ?: ""
fun FlaggedItem.isEnabled(): Boolean = isFlagged
fun FlaggedItem.getCategory(): String? = scriptCategory()

val EntryBatch.entries: List<ListEntry> get() = getEntries()

enum class ScriptCategory { ALL }

/** One script of the server list. */
class ListEntry(val name: String, val categories: List<String>, val description: String)

/** A script of the server list as a list item. */
class ScriptEntry(val entry: ListEntry, val name: String, val categories: List<String>, val description: String) : FlaggedItem {
    override fun scriptName(): String = name
    override fun scriptCategory(): String = categories.joinToString()
}

/** Fetches the server's script list for a client version. */
interface HttpRequest {
    suspend fun fetch(attempts: Int, version: String, baseUrl: String): Either<EntryBatch>
}

/** Asks the program's server for its script list ([baseUrl] is the call's payload). */
class DefaultScriptFetcher : HttpRequest {
    @Suppress("UNCHECKED_CAST")
    override suspend fun fetch(attempts: Int, version: String, baseUrl: String): Either<EntryBatch> =
        when (val result = ResponseFetcher(attempts, ScriptListRequest(version), Launcher.getInstance().endpoint, baseUrl).execute()) {
            is Present<*> -> Present(result.value as EntryBatch)
            else -> result as IntStringPair<EntryBatch>
        }
}

/** What the launcher was started with: the client version and the extra class paths of scripts. */
class LaunchSettings(val version: String, val paths: List<String>)

/** The client's folders: the scripts folder is 005 [Paths]' base folder (a hidden name). */
class ClientPaths(val clientDir: File, val clientName: String) {
    companion object {
        val paths: ClientPaths
            get() = File(Paths.getBaseDir()).absoluteFile.let { ClientPaths(it, it.name) }
    }
}

/** The sign-in resource that turns a credential string into an account token. */
interface NativeResource {
    fun transform(text: String, clientName: String): String?
}

/** The saved settings profiles a script can start with: the files of the config folder (a hidden name). */
class SettingsProfiles {
    fun getSettings(selection: String): List<SettingsProfile> {
        val dir = Paths.getConfigDir()
        if (dir.isEmpty()) return emptyList()
        val files = File(dir).listFiles { f -> f.isFile } ?: return emptyList()
        return files.sortedBy { it.name }.map { SettingsProfile(it.nameWithoutExtension) }
    }
}
