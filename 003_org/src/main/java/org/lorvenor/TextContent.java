/*
 * Shows one static text string as a Compose content lambda. The string is built once in the static
 * initializer, before the shared instance is created.
 */
package org.lorvenor;

import androidx.compose.material.TextKt;
import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class TextContent implements Function2 {
    @Override
    public Object invoke(Object composer, Object changed) {
        drawLabel((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void drawLabel(Composer composer, int changed) {
        // Skips the group when the change bits equal 2 and the composer is skipping, keeping the
        // earlier text output.
        if ((changed & 11) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            JavaCompose.Text(label, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
        }
    }

    private static final String label;

    public static final TextContent INSTANCE;
    static {
        char[] chars = "".toCharArray();
        int limit = chars.length;
        int key = 61;
        int index = 0;
        // XOR-decodes the label with a seven-step key cycle
        if (chars.length > 0)
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 72;
                    break;
                case 1:
                    mask = 47;
                    break;
                case 2:
                    mask = 19;
                    break;
                case 3:
                    mask = 86;
                    break;
                case 4:
                    mask = 69;
                    break;
                case 5:
                    mask = 111;
                    break;
                default:
                    mask = 119;
                    break;
            }
            // Each char is XORed with key ^ mask, where mask is picked by index % 7. Index 0 uses
            // 61 ^ 72 = 117, and index 8 uses 61 ^ 47 = 18.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < limit);
        label = new String(chars).intern();
        // The instance is created after label is assigned, so code that reaches INSTANCE sees the
        // finished label.
        INSTANCE = new TextContent();
    }
}
