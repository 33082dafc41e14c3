package org.lorvenor;

import androidx.compose.material.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.vector.ImageVector;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class IconComposable implements Function2<Composer, Integer, Unit> {
    final ImageVector icon;

    IconComposable(ImageVector imageVector) {
        this.icon = imageVector;
    }

    @Override
    public Unit invoke(Composer composer, Integer changedMask) {
        render(composer, changedMask.intValue());
        return Unit.INSTANCE;
    }

    public final void render(Composer composer, int changed) {
        if (StringTable.getTable() == null && ((changed & 11) != 2 || !composer.getSkipping())) {
            JavaCompose.Icon(this.icon, "", null, JavaCompose.white(), composer, 3120, 4);
        } else {
            composer.skipToGroupEnd();
        }
    }
}
