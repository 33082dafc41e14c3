package org.lorvenor;

import androidx.compose.material.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.vector.ImageVector;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class IconContent implements Function2 {
    final ImageVector icon;

    IconContent(ImageVector icon) {
        this.icon = icon;
    }

    public final void render(Composer composer, int flags) {
        if (Theme.getMode() != 0) {
            int changedBits = flags & 11;
            if (changedBits != 2 || !composer.getSkipping()) {
                JavaCompose.Icon(this.icon, "", null, JavaCompose.white(), composer, 3120, 4);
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
