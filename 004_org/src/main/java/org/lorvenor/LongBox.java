package org.lorvenor;

final class LongBox {
    private final long value;
    private static final String label;

    public LongBox(long value) {
        this.value = value;
    }

    public final long getValue() {
        return this.value;
    }

    public final long getRawValue() {
        return this.value;
    }

    public final LongBox copy(long value) {
        return new LongBox(value);
    }

    public static LongBox copy(LongBox longBox, long l, int defaultsMask, Object object) {
        if ((defaultsMask & 1) != 0) {
            l = longBox.value;
        }
        return longBox.copy(l);
    }

    public String toString() {
        return label + this.value + "";
    }

    public int hashCode() {
        return Long.hashCode(this.value);
    }

    public boolean equals(Object object) {
        boolean flagged = FlagChecks.isSet();
        if (flagged) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!(object instanceof LongBox)) return false;
        LongBox longBox = (LongBox)object;
        return this.value == longBox.value;
    }

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int i = 0;
        // Decodes the obfuscated label
        if (chars.length > 0)
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 45;
                    break;
                case 1:
                    mask = 29;
                    break;
                case 2:
                    mask = 127;
                    break;
                case 3:
                    mask = 16;
                    break;
                case 4:
                    mask = 40;
                    break;
                case 5:
                    mask = 72;
                    break;
                default:
                    mask = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (96 ^ mask));
            i++;
        } while (i < length);
        label = new String(chars).intern();
    }
}
