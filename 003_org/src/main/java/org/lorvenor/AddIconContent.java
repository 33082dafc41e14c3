/*
 * Draws a white filled Add icon as a Compose content lambda. invoke unboxes the change flags,
 * hands them to drawIcon, and returns Unit.
 */
package org.lorvenor;

import androidx.compose.material.IconKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.AddKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.Color;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class AddIconContent implements Function2 {
    @Override
    public Object invoke(Object composer, Object changed) {
        drawIcon((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void drawIcon(Composer composer, int changed) {
        // When the masked change bits equal 2 and the composer is skipping, the inputs are
        // unchanged, so the group is skipped and the earlier icon output stays.
        if ((changed & 11) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            JavaCompose.Icon(AddKt.getAdd(Icons.Filled.INSTANCE), "", null, JavaCompose.white(), composer, 3120, 4);
        }
    }

    public static final AddIconContent INSTANCE = new AddIconContent();

    /** The name {@link WindowComposables} reads it by. */
    public static final AddIconContent instance = INSTANCE;
}
