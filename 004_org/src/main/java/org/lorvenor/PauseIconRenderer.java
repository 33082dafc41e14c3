/*
 * Compose content that draws the filled Pause icon. The icon is white while the selected item's
 * controller is running and not paused, and gray otherwise, including when the list is empty. The
 * item list and selected index are snapshot state passed in by the caller, so reading them here
 * makes Compose redraw the icon when they change. Compose calls invoke, which forwards to
 * renderIcon; renderIcon either draws the icon or, when Compose reports nothing changed, skips to
 * the end of its group.
 */
package org.lorvenor;

import androidx.compose.material.IconKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.PauseKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.vector.ImageVector;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class PauseIconRenderer implements Function2<Composer, Integer, Unit> {
    final SnapshotStateList<ItemState> items;
    final MutableState<Integer> selectedIndex;

    PauseIconRenderer(SnapshotStateList<ItemState> itemStates, MutableState<Integer> selectedIndexState) {
        this.items = itemStates;
        this.selectedIndex = selectedIndexState;
    }

    /**
     * The changed argument is the Compose changed mask. Only the bits in 11 affect skipping.
     */
    public final void renderIcon(Composer composer, int changed) {
        String[] strings = StringTable.getStrings();
        // When StringTable.getStrings() is null, the composer may skip only if the masked value is
        // exactly 2: changed 2 gives 2 and may skip, while changed 3 gives 3 and always draws.
        int flags = changed & 11;
        boolean skip;
        if (strings != null) {
            skip = flags != 0;
        } else if (flags != 2) {
            skip = false;
        } else {
            skip = composer.getSkipping();
        }
        if (!skip) {
            ImageVector pause = PauseKt.getPause(Icons.Filled.INSTANCE);
            // Normally hasItems means the list has items. The state is read only then, so an empty list
            // gives a gray icon.
            boolean hasItems = this.items.isEmpty();
            if (strings == null) {
                hasItems = !hasItems;
            }
            // White tint when the selected item is running and not paused, gray otherwise
            boolean white = false;
            if (hasItems) {
                // The selected index is read from state on each access and must stay within the
                // bounds of items, or get throws IndexOutOfBoundsException.
                boolean running = this.items.get(this.selectedIndex.getValue().intValue())
                        .getController().getState().getRunningState().getValue();
                if (strings == null) {
                    if (running) {
                        // Paused is read only after running is true, so a stopped item stays gray
                        // whatever its paused state.
                        boolean paused = this.items.get(this.selectedIndex.getValue().intValue())
                                .getController().getState().getPausedState().getValue();
                        white = !paused;
                    }
                } else {
                    white = !running;
                }
            }
            long tint = white ? JavaCompose.white() : JavaCompose.gray();
            JavaCompose.Icon(pause, "", null, tint, composer, 48, 4);
            if (strings == null) {
                // Returning here means skipToGroupEnd is reached only when drawing was skipped.
                return;
            }
        }
        composer.skipToGroupEnd();
    }

    @Override
    public Unit invoke(Composer composer, Integer changedMask) {
        renderIcon(composer, changedMask.intValue());
        return Unit.INSTANCE;
    }
}
