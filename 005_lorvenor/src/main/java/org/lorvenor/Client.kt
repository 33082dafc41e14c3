package org.lorvenor

/** 005's name for the client context (CONCEPTS §1); here only the key table Launcher tests (dead, §11). */
interface Client {
    companion object {
        @JvmStatic
        var keyTable: IntArray? = null
    }
}
