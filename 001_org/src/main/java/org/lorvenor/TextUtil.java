package org.lorvenor;

import common.Stringifier;

public final class TextUtil {
    public static final String toText(Object obj) {
        String[] items = StringTable.getStrings();
        Object diff = obj;
        if (items == null) {
            diff = obj;
            if (obj == null) {
                return null;
            }
        }
        return Stringifier.describe(diff);
    }
}
