package org.lorvenor;

public final class Diagnostics {
    public static final boolean DEBUG = false;
    public static final String text;

    static {
        // Decodes the text with a rotating seven-value key
        char[] chars = ("").toCharArray();
        int index = 0;

        if (chars.length > 0)
        do {
            int slot = index % 7;
            chars[index] = (char)('S' ^ ((slot == 0 ? 'X' : (slot == 1 ? '\u000b' : (slot == 2 ? '&' : (slot == 3 ? 'I' : (slot == 4 ? 'c' : (slot == 5 ? 'z' : 'y')))))) ^ chars[index]));
            index++;
        } while (index < chars.length);

        text = new String(chars).intern();
    }
}
