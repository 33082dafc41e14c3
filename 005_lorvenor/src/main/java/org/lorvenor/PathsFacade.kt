package org.lorvenor

object PathsFacade {

    val intOne: Int
        get() = Paths.getMaxByte()

    val intTwo: Int
        get() = Paths.getCodeA()

    val intThree: Int
        get() = Paths.getCodeB()

    val intFour: Int
        get() = Paths.getCodeC()

    val intFive: Int
        get() = Paths.getCodeD()

    val intSix: Int
        get() = Paths.getCodeE()

    val intSeven: Int
        get() = Paths.getCodeF()

    val intEight: Int
        get() = Paths.getCodeG()

    val intNine: Int
        get() = Paths.getCodeH()

    val intTen: Int
        get() = Paths.getCodeI()

    val intEleven: Int
        get() = Paths.getCodeJ()

    val stringOne: String
        get() = Paths.getBaseDir()

    val stringTwo: String
        get() = Paths.getCacheDir()

    val stringThree: String
        get() = Paths.getDataDir()

    val stringFour: String
        get() = Paths.getConfigDir()

    val stringFive: String
        get() = Paths.getLogDir()
}
