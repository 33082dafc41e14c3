/*
 * Exposes Paths values as read-only Kotlin properties. Each getter calls the matching Paths method
 * on every access, so nothing is cached here and each read reflects whatever Paths returns at that
 * moment.
 */
package org.lorvenor

object PathsFacade {

    val maxByte: Int
        get() = Paths.getMaxByte()

    val codeA: Int
        get() = Paths.getCodeA()

    val codeB: Int
        get() = Paths.getCodeB()

    val codeC: Int
        get() = Paths.getCodeC()

    val codeD: Int
        get() = Paths.getCodeD()

    val codeE: Int
        get() = Paths.getCodeE()

    val codeF: Int
        get() = Paths.getCodeF()

    val codeG: Int
        get() = Paths.getCodeG()

    val codeH: Int
        get() = Paths.getCodeH()

    val codeI: Int
        get() = Paths.getCodeI()

    val codeJ: Int
        get() = Paths.getCodeJ()

    /**
     * The directory properties are Strings, passed through unchanged from Paths.
     */
    val baseDir: String
        get() = Paths.getBaseDir()

    val cacheDir: String
        get() = Paths.getCacheDir()

    val dataDir: String
        get() = Paths.getDataDir()

    val configDir: String
        get() = Paths.getConfigDir()

    val logDir: String
        get() = Paths.getLogDir()
}
