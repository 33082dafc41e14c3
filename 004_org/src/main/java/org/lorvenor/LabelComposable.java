package org.lorvenor;

import androidx.compose.material.TextKt;
import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class LabelComposable implements Function2<Composer, Integer, Unit> {
    public static final LabelComposable INSTANCE = new LabelComposable();
    private static final String label;

    LabelComposable() {
    }

    @Override
    public Unit invoke(Composer composer, Integer changedMask) {
        this.render(composer, changedMask.intValue());
        return Unit.INSTANCE;
    }

    public final void render(Composer composer, int changed) {
        if (StringStore.getStrings() != null && ((changed & 11) != 2 || !composer.getSkipping())) {
            JavaCompose.Text(label, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
        } else {
            composer.skipToGroupEnd();
        }
    }

    static {
        String text = "";
        int key = 92;
        char[] chars = text.toCharArray();
        int length = chars.length;
        int i = 0;
        // Decodes the obfuscated label
        if (chars.length > 0)
        do {
            int mask;
            switch (i % 7) {
                case 0: {
                    mask = 115;
                    break;
                }
                case 1: {
                    mask = 69;
                    break;
                }
                case 2: {
                    mask = 124;
                    break;
                }
                case 3: {
                    mask = 100;
                    break;
                }
                case 4: {
                    mask = 103;
                    break;
                }
                case 5: {
                    mask = 21;
                    break;
                }
                default: {
                    mask = 38;
                }
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < length);
        text = new String(chars).intern();
        label = text;
    }
}
