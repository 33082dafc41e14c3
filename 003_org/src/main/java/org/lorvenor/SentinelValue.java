package org.lorvenor;

public final class SentinelValue implements ScriptEvent {
    public static final SentinelValue SENTINEL;
    private static final String label;
    static {
        char[] chars = "".toCharArray();
        int limit = chars.length;
        int key = 126;
        int index = 0;
        // XOR-decodes the label with a seven-step key cycle
        if (chars.length > 0)
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 7;
                    break;
                case 1:
                    mask = 55;
                    break;
                case 2:
                    mask = 20;
                    break;
                case 3:
                    mask = 47;
                    break;
                case 4:
                    mask = 113;
                    break;
                case 5:
                    mask = 74;
                    break;
                default:
                    mask = 47;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < limit);
        String str = new String(chars);
        String s = str.intern();
        label = s;
        SENTINEL = new SentinelValue();
    }

    private SentinelValue() {
        // Private constructor for singleton pattern
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    public int hashCode() {
        return -1845259232;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SentinelValue)) return false;
        return true;
    }
}
