package org.lorvenor;

import androidx.compose.material.IconKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.AddKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.Color;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Draws a white Add icon. It is a stateless singleton shared through INSTANCE.
 */
final class AddIconContent implements Function2<Composer, Integer, Unit> {
    public static final AddIconContent INSTANCE = new AddIconContent();

    public final void renderAddIcon(Composer composer, int i) {
        String[] strings = StringTable.getStrings();
        if (strings == null) {
            // Draws unless the masked changed bits equal 2 and the composer allows skipping. Then
            // it returns before skipToGroupEnd.
            if ((i & 11) != 2 || !composer.getSkipping()) {
                IconKt.Icon_ww6aTOc(AddKt.getAdd(Icons.Filled.INSTANCE), "", null, Color.Companion.getWhite_0d7_KjU(), composer, 3120, 4);
                return;
            }
        }
        // Reached when drawing is skipped or a string table is set.
        composer.skipToGroupEnd();
    }

    @Override
    public Unit invoke(Composer composer, Integer num) {
        renderAddIcon(composer, num.intValue());
        return Unit.INSTANCE;
    }
}
