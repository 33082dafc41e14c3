package org.lorvenor

object PathsFacade {

    val intOne: Int
        get() = Paths.maxByte

    val intTwo: Int
        get() = Paths.codeA

    val intThree: Int
        get() = Paths.codeB

    val intFour: Int
        get() = Paths.codeC

    val intFive: Int
        get() = Paths.codeD

    val intSix: Int
        get() = Paths.codeE

    val intSeven: Int
        get() = Paths.codeF

    val intEight: Int
        get() = Paths.codeG

    val intNine: Int
        get() = Paths.codeH

    val intTen: Int
        get() = Paths.codeI

    val intEleven: Int
        get() = Paths.codeJ

    val stringOne: String
        get() = Paths.baseDir

    val stringTwo: String
        get() = Paths.cacheDir

    val stringThree: String
        get() = Paths.dataDir

    val stringFour: String
        get() = Paths.configDir

    val stringFive: String
        get() = Paths.logDir
}
