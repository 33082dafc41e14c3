package org.lorvenor;

import androidx.compose.material.IconKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.outlined.MouseKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Color;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class SelectionIndicator implements Function2<Composer, Integer, Unit> {
    final SnapshotStateList<ItemState> items;
    final MutableState<Integer> selectedIndex;

    SelectionIndicator(SnapshotStateList<ItemState> items, MutableState<Integer> selectedIndex) {
        this.items = items;
        this.selectedIndex = selectedIndex;
    }

    public final void render(Composer composer, int changed) {
        // Skip only when nothing changed and the composer allows skipping
        if ((changed & 0xb) != 2 || !composer.getSkipping()) {
            JavaCompose.Icon(MouseKt.getMouse(Icons.Outlined.INSTANCE), "", null, (items.isEmpty() || !items.get(selectedIndex.getValue()).getOptions().getEnabledState().getValue()) ? JavaCompose.gray() : JavaCompose.white(), composer, 48, 4);
        } else {
            composer.skipToGroupEnd();
        }
    }

    @Override
    public Unit invoke(Composer composer, Integer changedMask) {
        render(composer, changedMask.intValue());
        return Unit.INSTANCE;
    }
}
