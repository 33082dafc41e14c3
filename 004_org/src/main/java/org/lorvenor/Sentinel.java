package org.lorvenor;

public final class Sentinel implements ScriptEvent {
    public static final Sentinel instance = new Sentinel();
    public static int count = 0;
    private static final String label;

    private Sentinel() {
    }

    public String toString() {
        return label;
    }

    public int hashCode() {
        return -1455474009;
    }

    public boolean equals(Object other) {
        boolean hasEntries = BaseTreeRenderer.getEntries() != null;
        if (this == other) {
            return true;
        }
        return !hasEntries | (other instanceof Sentinel);
    }

    static {
        String sValue = "";
        int sKey = 79;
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
                    mask = 55;
                    break;
                case 1:
                    mask = 33;
                    break;
                case 2:
                    mask = 11;
                    break;
                case 3:
                    mask = 78;
                    break;
                case 4:
                    mask = 46;
                    break;
                case 5:
                    mask = 38;
                    break;
                default:
                    mask = 70;
                    break;
            }
            chars[i] = (char) (c ^ (sKey ^ mask));
            i++;
        } while (i < len);
        sValue = new String(chars).intern();
        label = sValue;
    }
}
