package org.lorvenor;

import androidx.compose.material.IconKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.PauseKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.vector.ImageVector;

import java.util.Collection;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class SelectedIconContent implements Function2 {
    final SnapshotStateList<Choice> items;
    final MutableState<Integer> selected;

    SelectedIconContent(SnapshotStateList<Choice> items, MutableState<Integer> selected) {
        this.items = items;
        this.selected = selected;
    }

    public final void render(Composer composer, int flags) {
        boolean defaultVariant = Theme.getVariant() == 0;
        int changedBits = flags & 11;
        boolean skip = defaultVariant ? changedBits == 2 && composer.getSkipping() : changedBits != 0;
        if (!skip) {
            ImageVector icon = PauseKt.getPause(Icons.Filled.INSTANCE);
            boolean hasItems = ((Collection<?>) this.items).isEmpty();
            if (defaultVariant) {
                hasItems = !hasItems;
            }

            boolean isEnabled = true;

            if (hasItems) {
                Choice selectedChoice = this.items.get(this.selected.getValue());
                ButtonState state = selectedChoice.getState();
                StateIcons icons = state.getIcons();
                boolean active = (Boolean) icons.getActive().getValue();
                if (!defaultVariant) {
                    isEnabled = active;
                } else if (active) {
                    Choice switchChoice = this.items.get(this.selected.getValue());
                    ButtonState switchState = switchChoice.getState();
                    StateIcons switchIcons = switchState.getIcons();
                    boolean visible = (Boolean) switchIcons.getVisible().getValue();
                    isEnabled = visible;
                }
            }

            long tint = isEnabled ? JavaCompose.gray() : JavaCompose.white();
            JavaCompose.Icon(icon, "", null, tint, composer, 48, 4);
            if (defaultVariant) {
                return;
            }
        }

        composer.skipToGroupEnd();
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        render((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }
}
