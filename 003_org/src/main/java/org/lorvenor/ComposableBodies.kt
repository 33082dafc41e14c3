package org.lorvenor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** The body of the row lambda of [RowIconComposables]: it draws nothing. */
object ComposableBodies {
    @JvmField
    val bodyLambda: @Composable RowScope.() -> Unit = {}
}
