package unnamed

/** A script session that could not be built; the subclasses say why. */
open class SessionException(message: String? = null) : Exception(message)

/** The server answered with [status] and [statusText]. */
class SessionStatusException(private val status: Int, private val statusText: String) : SessionException(statusText) {
    fun status(): Int = status
    fun statusText(): String = statusText
}

/** The session failed with [details]. */
class SessionMessageException(private val details: String) : SessionException(details) {
    fun details(): String = details
}
