package org.lorvenor;

public final class Placeholder implements ScriptEvent {
    public static final Placeholder instance = new Placeholder();
    public static int count = 0;
    private static final String label;

    private Placeholder() {
    }

    public String toString() {
        return label;
    }

    public int hashCode() {
        return -1845259232;
    }

    public boolean equals(Object other) {
        boolean hasEntries = BaseTreeRenderer.getEntries() != null;
        if (this == other) {
            return true;
        }
        return !hasEntries | (other instanceof Placeholder);
    }

    static {
        String sValue = "";
        int sKey = 124;
        char[] chars = sValue.toCharArray();
        int len = chars.length;
        int i = 0;
        // Decodes the obfuscated label
        if (chars.length > 0)
        do {
            char c = chars[i];
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 115;
                    break;
                case 1:
                    mask = 74;
                    break;
                case 2:
                    mask = 22;
                    break;
                case 3:
                    mask = 116;
                    break;
                case 4:
                    mask = 45;
                    break;
                case 5:
                    mask = 70;
                    break;
                default:
                    mask = 24;
                    break;
            }
            chars[i] = (char) (c ^ (sKey ^ mask));
            i++;
        } while (i < len);
        sValue = new String(chars).intern();
        label = sValue;
    }
}
