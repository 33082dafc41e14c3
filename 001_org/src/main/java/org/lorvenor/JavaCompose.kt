package org.lorvenor

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/**
 * The Compose calls of the Java icon and text bodies, under names Java can call:
 * Compose's own take value classes, so their JVM names carry a '-' that no Java source can write. Each takes
 * the same parameters in the same order (colours as their packed `long`), so the bodies' change and default
 * masks keep their meaning.
 */
object JavaCompose {
    @JvmStatic fun white(): Long = Color.White.value.toLong()

    @JvmStatic fun gray(): Long = Color.Gray.value.toLong()

    @JvmStatic fun size(modifier: Modifier, size: Float): Modifier = modifier.size(size.dp)

    @Composable
    @JvmStatic
    fun Icon(
        imageVector: ImageVector,
        contentDescription: String?,
        modifier: Modifier? = Modifier,
        tint: Long = LocalContentColor.current.copy(alpha = LocalContentAlpha.current).value.toLong(),
    ) {
        Icon(imageVector, contentDescription, modifier ?: Modifier, Color(tint.toULong()))
    }

    /** Material's `Text` with every styling parameter left at its default, as the bodies call it. */
    @Composable
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun Text(
        text: String?,
        modifier: Modifier? = Modifier,
        color: Long = 0L,
        fontSize: Long = 0L,
        fontStyle: Any? = null,
        fontWeight: Any? = null,
        fontFamily: Any? = null,
        letterSpacing: Long = 0L,
        textDecoration: Any? = null,
        textAlign: Any? = null,
        lineHeight: Long = 0L,
        overflow: Int = 0,
        softWrap: Boolean = true,
        maxLines: Int = Int.MAX_VALUE,
        minLines: Int = 1,
        onTextLayout: Any? = null,
        style: Any? = null,
    ) {
        Text(text.orEmpty(), modifier ?: Modifier)
    }
}
