/*
 * Draws the play icon for a script list, tinting it white when play applies and gray otherwise,
 * from the selected item's session status. The flow matches the pause icon, but the running and
 * paused results feed an enabled flag rather than a dimmed one.
 */
package org.lorvenor;

import org.lorvenor.ScriptRows.ListItem;
import androidx.compose.material.IconKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.PlayArrowKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.vector.ImageVector;

import flowguard.Guard;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class PlayIconContent implements Function2<Composer, Integer, Unit> {
    final SnapshotStateList<ListItem> items;
    final MutableState<Integer> selectedIndex;

    PlayIconContent(SnapshotStateList<ListItem> items, MutableState<Integer> selectedIndex) {
        this.items = items;
        this.selectedIndex = selectedIndex;
    }

    public final void draw(Composer composer, int changed) {
        Guard[] guards = Theme.guards();
        // Compose skip check: nothing changed and the composer allows skipping
        boolean skip;
        if (guards == null) {
            // With no guards, any bit of mask 11 being set skips the draw; with guards, only a
            // masked value of exactly 2 on a skipping composer does.
            skip = (changed & 11) != 0;
        } else {
            skip = (changed & 11) == 2 && composer.getSkipping();
        }

        if (!skip) {
            ImageVector icon = PlayArrowKt.getPlayArrow(Icons.Filled.INSTANCE);
            boolean hasItems = items.isEmpty();
            if (guards != null) {
                // Inverting the flag under guards makes it true only for a non-empty list, which
                // guards the item lookup below.
                hasItems = !hasItems;
            }

            boolean enabled;
            if (!hasItems) {
                // A false flag disables play without reading any item, so no index is used.
                enabled = false;
            } else {
                // The index must be within the list here, or the get call fails.
                boolean running = items.get(selectedIndex.getValue()).getSession().getStatus().getRunning().getValue();
                if (guards == null) {
                    enabled = running;
                } else if (!running) {
                    // With guards, a stopped session enables play, so a stopped selection gets a
                    // white icon.
                    enabled = true;
                } else {
                    // A running session enables play only while it is paused: paused gives white,
                    // running and unpaused gives gray.
                    enabled = items.get(selectedIndex.getValue()).getSession().getStatus().getPaused().getValue();
                }
            }

            long tint = enabled ? JavaCompose.white() : JavaCompose.gray();
            JavaCompose.Icon(icon, "", null, tint, composer, 48, 4);
            if (guards != null) {
                // Only the path with no guards falls through to skipToGroupEnd after drawing.
                return;
            }
        }

        composer.skipToGroupEnd();
    }

    @Override
    public Unit invoke(Composer composer, Integer changed) {
        this.draw(composer, changed.intValue());
        return Unit.INSTANCE;
    }
}
