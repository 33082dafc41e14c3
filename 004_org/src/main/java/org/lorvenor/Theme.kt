package org.lorvenor

import androidx.compose.ui.graphics.Color

/** The colours of the tool windows. */
object Theme {
    val background = Color(0xFF2B2B2B)
    val field = Color(0xFF3C3F41)
    val accent = Color(0xFF4A88C7)
    val button = Color(0xFF365880)

    fun backgroundColor(): Color = background
    fun fieldColor(): Color = field
    fun accentColor(): Color = accent
    fun buttonColor(): Color = button
    fun contentColor(): Color = accent

    // 003's names.
    val primary = accent
    fun background(): Color = background
    fun buttonBackground(): Color = button

    // 004's names.
    fun accent(): Color = accent
    fun windowBackground(): Color = background

    // Flag holders of the icon bodies, at the values with which they draw.
    /** 001 `IconContent`: not 0 draws. */
    @JvmStatic fun getMode(): Int = 1

    /** 001 `SelectedIconContent`: 0 tints by the row's state. */
    @JvmStatic fun getVariant(): Int = 0

    /** 003 play, pause and stop icons: non-null tints by the row's state. */
    @JvmStatic fun guards(): Array<flowguard.Guard>? = arrayOf()

    /** 003 `IconLambda`, `ExpandIconLambda`, `MouseIconLambda`: non-null draws. */
    @JvmStatic fun getGuards(): Array<core.Guard>? = arrayOf()
}

/** The accent colour, as 001 and 003 call it. */
fun accentColor(): Color = Theme.accent
