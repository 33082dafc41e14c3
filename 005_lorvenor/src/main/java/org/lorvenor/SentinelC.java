package org.lorvenor;

public final class SentinelC extends Action {
    public static final SentinelC INSTANCE2 = new SentinelC();
    public static int usageCount;

    private static final String label;

    @Override
    public String toString() {
        return label;
    }

    @Override
    public int hashCode() {
        return -2132018651;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof SentinelC;
    }

    static {
        label = decode("", 93);
    }

    private SentinelC() {
        super(null);
    }

    // Each char is XORed with the key and a mask chosen by its position
    private static String decode(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 96;
                    break;
                case 1:
                    mask = 85;
                    break;
                case 2:
                    mask = 122;
                    break;
                case 3:
                    mask = 17;
                    break;
                case 4:
                    mask = 92;
                    break;
                case 5:
                    mask = 87;
                    break;
                default:
                    mask = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
