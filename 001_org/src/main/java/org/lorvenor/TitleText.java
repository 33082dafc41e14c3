package org.lorvenor;

import androidx.compose.material.TextKt;
import androidx.compose.runtime.Composer;

import iii.FlagHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class TitleText implements Function2 {

    public static final TitleText instance;
    private static final String label;

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int seed = 113;
        // Strings of at most one character get their first character decoded before the length check.
        boolean decode = length <= 1;

        while (true) {
            if (chars.length > 0)
            if (decode) {
                char current = chars[index];
                int key;
                switch (index % 7) {
                    case 0:
                        key = 109;
                        break;
                    case 1:
                        key = 8;
                        break;
                    case 2:
                        key = 53;
                        break;
                    case 3:
                        key = 72;
                        break;
                    case 4:
                        key = 103;
                        break;
                    case 5:
                        key = 7;
                        break;
                    default:
                        key = 49;
                }

                chars[index] = (char) (current ^ (seed ^ key));
                ++index;
                decode = false;
                continue;
            }

            if (length <= index) {
                label = new String(chars).intern();
                instance = new TitleText();
                break;
            }

            decode = true;
        }
    }

    public final void content(Composer composer, int dirty) {
        FlagHolder[] slots = ToolbarSlots.getSlots();

        // While slots are present the group is skipped without drawing.
        if (slots != null) {
            composer.skipToGroupEnd();
            return;
        }

        if ((dirty & 11) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }

        JavaCompose.Text(label, null, 0L, 0L, null, null, null, 0L, null,
                null, 0L, 0, false, 0, 0, null, null,
                composer, 6, 0, 131070);
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        this.content((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }
}
