package org.lorvenor.patch

/**
 * Where the program's server calls go: the path a call names is resolved against the server address
 * that the setting [SERVER_SETTING] gives (no address is fixed in the code).
 */
object URLHook {
    const val SERVER_SETTING = "lorvenor.server"

    @JvmStatic
    fun hookUrl(path: String): String = System.getProperty(SERVER_SETTING, "").trimEnd('/') + "/" + path.trimStart('/')
}
