package org.lorvenor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** The body of 003's row lambda ([RowIconComposables]); its content is missing in every part, so it shows nothing. */
object ComposableBodies {
    @JvmField
    val bodyLambda: @Composable RowScope.() -> Unit = {}
}
