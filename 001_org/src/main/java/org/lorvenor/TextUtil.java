package org.lorvenor;

import common.Stringifier;

public final class TextUtil {
    public static final String toText(Object obj) {
        String[] items = StringTable.getStrings();
        if (items == null) {
            if (obj == null) {
                return null;
            }
        }
        return Stringifier.describe(obj);
    }
}
