package org.lorvenor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color

/*
 * The bodies of the composable-lambda holders (001/003/004, matched by their lambda keys)
 * that no part holds. 004's names are the bodies; the other parts' names hand on the same body. The rows,
 * slots and list item are rows and buttons whose content is missing in every part: they show nothing.
 */

/** A row body whose content is missing in every part. */
abstract class EmptyRowBody : (RowScope, Composer, Int) -> Unit {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {}
}

/** Key 1036319088 (001 `ComposeLambdas.rowContent`). */
object RowIcons : EmptyRowBody()

/** Key 1309210682, a list item whose content is missing in every part. */
object LazyItemLambdas : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {}
}

/** Key 625354008, the header row. */
object LabelRowContent : EmptyRowBody() {
    @JvmField val instance = this
}

/** Keys 1034423304, 705065727, -1795716224: the three toolbar slots. */
object SlotOneContent : EmptyRowBody()
object SlotTwoContent : EmptyRowBody()
object SlotThreeContent : EmptyRowBody()

/** Key -1612757132, the icon row. */
object IconRowContent : EmptyRowBody() {
    @JvmField val instance = this
}

/** Key -1286651099, the holder's slot. */
object HolderSlotContent : EmptyRowBody()

/** Key -1896546582: 003's body [ComposableBodies]. */
object StandaloneRowContent {
    @JvmField val instance = ComposableBodies.bodyLambda
}

/** Key -1789245966, the title bar's close icon. */
object CloseIcon {
    @JvmField val instance: @Composable () -> Unit = { Icon(Icons.Filled.Close, "", tint = Color.White) }
}

// 001's names.
object ItemContentHolder { @JvmField val instance = LazyItemLambdas }
object HeaderContentHolder { @JvmField val instance = LabelRowContent }
object FirstSlotContent { @JvmField val instance = SlotOneContent }
object SecondSlotContent { @JvmField val instance = SlotTwoContent }
object ThirdSlotContent { @JvmField val instance = SlotThreeContent }
object RowComposable { @JvmField val instance = IconRowContent }
object SlotContent { @JvmField val instance = HolderSlotContent }
object RowIconLambda { @JvmField val BODY = ComposableBodies.bodyLambda }
object TitleBarComposable { @JvmField val instance = CloseIcon.instance }

// 003's names.
object RowContent : (RowScope, Composer, Int) -> Unit by LabelRowContent
object ToolbarRowLambda : (RowScope, Composer, Int) -> Unit by HolderSlotContent
object TitleComposables { @JvmField val titleLambda = CloseIcon.instance }
object ActionRowComposables { @JvmField val actionRowLambda = IconRowContent }
object ButtonContent : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) = TitleText.instance.content(composer, changed)
}
