package org.lorvenor

/** What a window command may do to the program's window (WindowController does it on WindowSizeHolder's state). */
interface WindowControl {
    fun minimize()
    fun restore()
    fun getSize(): Pair<Float, Float>
    fun setSize(width: Float, height: Float)
    fun getPosition(): Pair<Float, Float>
    fun setPosition(x: Float, y: Float)
}
