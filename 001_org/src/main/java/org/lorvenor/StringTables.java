package org.lorvenor;

import core.FlagHolder;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class StringTables {

    // Each entry is XOR-ed with the mask; yields an empty string when no entries are registered
    public static final String decodeMaskedChars() {
        FlagHolder[] ents = ComponentRegistry.getEntries();
        int mask = 0xF3;
        int[] raw = new int[] {0xA0, 0x8A, 0x80, 0x87, 0x96, 0x9E};
        List<Character> charList = new ArrayList<>(raw.length);

        for (int code : raw) {
            // Only a null entries array stops decoding; an empty array still yields every
            // character. The check runs inside the loop, so null gives an empty string.
            if (ents == null) {
                break;
            }
            char ch = (char) (code ^ mask);
            charList.add(ch);
        }

        char[] chars = CollectionsKt.toCharArray(charList);
        return new String(chars);
    }

    // Each entry is shifted by the offset and divided by the scale; yields an empty string when no entries are registered
    public static final String decodeOffsetChars() {
        FlagHolder[] ents = ComponentRegistry.getEntries();
        int offset = 0x55;
        int scale = 0xD;
        int[] raw = new int[] {0x5D1, 0x5F8, 0x542, 0x569};
        List<Character> charList = new ArrayList<>(raw.length);

        for (int val : raw) {
            if (ents == null) {
                break;
            }
            // Integer division drops any remainder left after removing the offset, before the cast
            // to char.
            char ch = (char) ((val - offset) / scale);
            charList.add(ch);
        }

        char[] chars = CollectionsKt.toCharArray(charList);
        return new String(chars);
    }
}
