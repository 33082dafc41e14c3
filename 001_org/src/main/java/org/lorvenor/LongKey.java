package org.lorvenor;

final class LongKey {
    private final long value;

    private static final String text;

    static {
        // Decodes the text with a rotating seven-value key
        char[] chars = "".toCharArray();
        int index = 0;
        if (chars.length > 0)
        do {
            int slot = index % 7;
            int key = slot == 0 ? 17 : slot == 1 ? 46 : slot == 2 ? 35 : slot == 3 ? 105 : slot == 4 ? 22 : slot == 5 ? 93 : 108;
            chars[index] = (char) (chars[index] ^ (73 ^ key));
            index++;
        } while (index < chars.length);
        text = new String(chars).intern();
    }

    public LongKey(long value) {
        this.value = value;
    }

    public final long getValue() {
        return this.value;
    }

    public final long getRaw() {
        return this.value;
    }

    public final LongKey withValue(long value) {
        return new LongKey(value);
    }

    public static LongKey copy(LongKey longKey, long value, int defaultsMask, Object obj) {
        if ((defaultsMask & 1) != 0) {
            value = longKey.value;
        }
        return longKey.withValue(value);
    }

    @Override
    public String toString() {
        return text + this.value + "";
    }

    @Override
    public int hashCode() {
        return Long.hashCode(this.value);
    }

    @Override
    public boolean equals(Object obj) {
        int[] codeTable = FileLocator.getCodes();

        if (codeTable != null) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof LongKey)) {
            return false;
        }

        LongKey otherKey = (LongKey) obj;
        return this.value == otherKey.value;
    }
}
