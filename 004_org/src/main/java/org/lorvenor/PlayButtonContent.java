/*
 * Draws the play icon of a control, coloured to show whether the selected item can be started.
 * invoke delegates to drawPlayIcon. drawPlayIcon first applies a skip check that depends on
 * whether launch arguments are present. It then reads the item list and the selected index held in
 * the two fields and chooses gray or white.
 */
package org.lorvenor;

import androidx.compose.material.IconKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.PlayArrowKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.vector.ImageVector;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class PlayButtonContent implements Function2<Composer, Integer, Unit> {
    final SnapshotStateList<ItemState> itemStates;
    final MutableState<Integer> selectedIndexState;

    PlayButtonContent(SnapshotStateList<ItemState> itemStates, MutableState<Integer> selectedIndexState) {
        this.itemStates = itemStates;
        this.selectedIndexState = selectedIndexState;
    }

    @Override
    public Unit invoke(Composer composer, Integer changedMask) {
        drawPlayIcon(composer, changedMask.intValue());
        return Unit.INSTANCE;
    }

    public final void drawPlayIcon(Composer composer, int changedMask) {
        String[] args = LaunchArgs.get();
        // Keeps bits 0, 1 and 3 of the change mask for the skip decision.
        int changed = changedMask & 0xb;
        // Without launch arguments, the group is skipped only when the masked value is 2 and the
        // composer is skipping. With arguments, any nonzero masked value skips the group without
        // asking the composer, so a mask of 2 skips there unconditionally.
        if (args == null) {
            if (changed == 2 && composer.getSkipping()) {
                composer.skipToGroupEnd();
                return;
            }
        } else if (changed != 0) {
            composer.skipToGroupEnd();
            return;
        }
        ImageVector icon = PlayArrowKt.getPlayArrow(Icons.Filled.INSTANCE);
        // An empty list draws gray without reading the selected index, so the index is used only
        // when at least one item exists.
        boolean hasItems = !this.itemStates.isEmpty();
        long color;
        if (!hasItems) {
            color = JavaCompose.gray();
        } else {
            // The selected index must lie within itemStates, or the list lookup throws.
            boolean running = this.itemStates.get(this.selectedIndexState.getValue().intValue())
                    .getOptions().getState().getRunningState().getValue();
            // With launch arguments, a running item is always gray whether paused or not. Without
            // them, a paused running item turns white again.
            if (args != null) {
                color = running ? JavaCompose.gray() : JavaCompose.white();
            } else if (!running) {
                color = JavaCompose.white();
            } else {
                // A running task can only be started again while it is paused
                boolean paused = this.itemStates.get(this.selectedIndexState.getValue().intValue())
                        .getOptions().getState().getPausedState().getValue();
                color = paused ? JavaCompose.white() : JavaCompose.gray();
            }
        }
        JavaCompose.Icon(icon, "", null, color, composer, 48, 4);
    }
}
