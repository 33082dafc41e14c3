package org.lorvenor

/**
 * Stand-in for the sign-in service's account (no sign-in service here): the signed-in account
 * is [Instance], which has no group and no role, so no check that asks for one passes.
 */
class AccountInfo(val token: String, val signedIn: Boolean) {
    fun groups(): Set<String> = emptySet()

    fun roles(): Set<String> = emptySet()

    companion object {
        @JvmField val Instance = AccountInfo("", false)
    }

    /** The account's sign-in name and password, which the heartbeat and the logout send (the stand-in's account has none). */
    var username: String = ""
    var password: String = ""
}
