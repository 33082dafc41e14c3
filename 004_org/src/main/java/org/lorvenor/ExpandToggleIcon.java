package org.lorvenor;

import androidx.compose.material.IconKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.outlined.ExpandLessKt;
import androidx.compose.material.icons.outlined.ExpandMoreKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Color;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class ExpandToggleIcon implements Function2<Composer, Integer, Unit> {
    final MutableState<Boolean> expanded;

    ExpandToggleIcon(MutableState<Boolean> expanded) {
        this.expanded = expanded;
    }

    public final void render(Composer composer, int changed) {
        // Skip only when nothing changed and the composer allows skipping
        if ((changed & 0xb) != 2 || !composer.getSkipping()) {
            if (ExpandableSection.isExpanded(expanded)) {
                composer.startReplaceableGroup(-2144055143);
                JavaCompose.Icon(ExpandLessKt.getExpandLess(Icons.Outlined.INSTANCE), "", null, JavaCompose.white(), composer, 3120, 4);
                composer.endReplaceableGroup();
            } else {
                composer.startReplaceableGroup(-2143923207);
                JavaCompose.Icon(ExpandMoreKt.getExpandMore(Icons.Outlined.INSTANCE), "", null, JavaCompose.white(), composer, 3120, 4);
                composer.endReplaceableGroup();
            }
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
