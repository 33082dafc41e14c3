package org.lorvenor;

import androidx.compose.material.IconKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.LaunchKt;
import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class LaunchIconContent implements Function2 {
    public static final LaunchIconContent instance = new LaunchIconContent();

    public final void renderIcon(Composer composer, int flags) {
        String text = Checker.getText();
        // Draw the icon unless the composer may skip this group
        if (text != null && ((flags & 11) != 2 || !composer.getSkipping())) {
            JavaCompose.Icon(
                    LaunchKt.getLaunch(Icons.INSTANCE.getDefault()),
                    null,
                    null,
                    0L,
                    composer,
                    48,
                    12
            );
            return;
        }
        // Without text nothing is drawn, and only a group the composer may skip is skipped.
        if ((flags & 11) != 2 || !composer.getSkipping()) return;
        // The composer keeps this group's previous content.
        composer.skipToGroupEnd();
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        // Compose supplies the composer and its flags int; the result is always Unit.
        this.renderIcon((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }
}
