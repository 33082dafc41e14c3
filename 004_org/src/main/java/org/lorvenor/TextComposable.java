package org.lorvenor;

import androidx.compose.material.TextKt;
import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class TextComposable implements Function2<Composer, Integer, Unit> {
    public static final TextComposable INSTANCE = new TextComposable();
    private static final String label;

    TextComposable() {
    }

    @Override
    public Unit invoke(Composer composer, Integer num) {
        render(composer, num.intValue());
        return Unit.INSTANCE;
    }

    public final void render(Composer composer, int i) {
        if (BaseTreeRenderer.getEntries() != null && ((i & 11) != 2 || !composer.getSkipping())) {
            TextKt.Text__4IGK_g(label, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
        } else {
            composer.skipToGroupEnd();
        }
    }

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int i = 0;
        // Decodes the obfuscated label
        if (chars.length > 0)
        do {
            chars[i] = (char) (chars[i] ^ (33 ^ (i % 7 != 0 ? i % 7 != 1 ? i % 7 != 2 ? i % 7 != 3 ? i % 7 != 4 ? i % 7 != 5 ? 62 : 40 : 80 : 16 : 33 : 45 : 57)));
            i++;
        } while (i < length);
        String intern = new String(chars).intern();
        label = intern;
    }
}
