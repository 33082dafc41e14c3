package org.lorvenor

/** The example scripts a mode switch picks from (004 `ModeSwitchMap`); 001 names it [ScriptType]. */
enum class ScriptMode { ChickenKiller, PowerMiner, PerformanceTester }

/** 001's name for [ScriptMode] (`BotModeOrdinals`); Java sees no typealias, so it forwards. */
object ScriptType {
    @JvmField val ChickenKiller = ScriptMode.ChickenKiller
    @JvmField val PowerMiner = ScriptMode.PowerMiner
    @JvmField val PerformanceTester = ScriptMode.PerformanceTester
    @JvmStatic fun values(): Array<ScriptMode> = ScriptMode.values()
}

/** The operating systems the platform switches tell apart (003/004); 001 names it [Platform]. */
enum class OperatingSystem { Windows, MacOs }

/** 001's name for [OperatingSystem] (`PlatformOrdinals`). */
object Platform {
    @JvmField val Windows = OperatingSystem.Windows
    @JvmField val MacOs = OperatingSystem.MacOs
    @JvmStatic fun values(): Array<OperatingSystem> = OperatingSystem.values()
}
