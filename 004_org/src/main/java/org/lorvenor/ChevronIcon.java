/*
 * Renders an expand/collapse chevron as a Compose icon. invoke unboxes the expanded flag and the
 * change mask and hands them to drawChevron. When DebugFlags.isEnabled() is true, drawChevron may
 * skip the group if the flag is reported unchanged. Otherwise it emits a white arrow at
 * chevronSize inside a replaceable group that has its own key for each direction.
 */
package org.lorvenor;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material.IconKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.KeyboardArrowDownKt;
import androidx.compose.material.icons.filled.KeyboardArrowUpKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.vector.ImageVector;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * Composable body taking the expanded flag: draws a white chevron of the fixed chevronSize, pointing
 * down when expanded and up otherwise.
 */
final class ChevronIcon implements Function3<Boolean, Composer, Integer, Unit> {
    /**
     * Side length passed to the size modifier; both arrow directions use the same value.
     */
    final float chevronSize;

    ChevronIcon(float chevronSize) {
        this.chevronSize = chevronSize;
    }

    @Override
    public Unit invoke(Boolean isExpanded, Composer composer, Integer changedMask) {
        drawChevron(isExpanded.booleanValue(), composer, changedMask.intValue());
        return Unit.INSTANCE;
    }

    public final void drawChevron(boolean isExpanded, Composer composer, int changed) {
        // Change tracking and skipping happen only when the debug flag is on; with it off the icon
        // is redrawn on every call.
        boolean enabled = DebugFlags.isEnabled();
        boolean expanded;
        if (enabled) {
            // Bits 0xe carry the change state of the expanded parameter
            if ((changed & 0xe) == 0) {
                // If the caller gave no change info for the flag, the composer is asked and the
                // result is recorded as 4 (changed) or 2 (unchanged).
                changed |= composer.changed(isExpanded) ? 4 : 2;
            }
            // The group is skipped only when the masked bits equal 18 and the composer allows
            // skipping. For example, changed = 18 gives 18 and skips, while changed = 20 masks to
            // 16 and draws.
            if ((changed & 0x5b) == 18 && composer.getSkipping()) {
                composer.skipToGroupEnd();
                return;
            }
            expanded = isExpanded;
        } else {
            expanded = isExpanded;
        }
        if (expanded) {
            // Each direction gets a distinct group key, so the composer keeps the two arrows'
            // slots apart when the flag flips.
            composer.startReplaceableGroup(949684323);
            ImageVector keyboardArrowDown = KeyboardArrowDownKt.getKeyboardArrowDown(Icons.INSTANCE.getDefault());
            long white = JavaCompose.white();
            JavaCompose.Icon(keyboardArrowDown, "", JavaCompose.size(Modifier.Companion, this.chevronSize), white, composer, 3120, 0);
            composer.endReplaceableGroup();
            return;
        }
        composer.startReplaceableGroup(949846949);
        ImageVector keyboardArrowUp = KeyboardArrowUpKt.getKeyboardArrowUp(Icons.INSTANCE.getDefault());
        long white = JavaCompose.white();
        Modifier modifier = JavaCompose.size(Modifier.Companion, this.chevronSize);
        JavaCompose.Icon(keyboardArrowUp, "", modifier, white, composer, 3120, 0);
        composer.endReplaceableGroup();
    }
}
