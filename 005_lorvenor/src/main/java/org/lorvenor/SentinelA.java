package org.lorvenor;

public final class SentinelA extends Action {
    public static final SentinelA INSTANCE3 = new SentinelA();
    public static int usageCount2;

    private static final String label;

    @Override
    public String toString() {
        return label;
    }

    @Override
    public int hashCode() {
        return -1930342553;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof SentinelA;
    }

    static {
        label = decode("", 85);
    }

    private SentinelA() {
        super(null);
    }

    // Each char is XORed with the key and a mask chosen by its position
    private static String decode(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 48;
                    break;
                case 1:
                    mask = 105;
                    break;
                case 2:
                    mask = 29;
                    break;
                case 3:
                    mask = 46;
                    break;
                case 4:
                    mask = 24;
                    break;
                case 5:
                    mask = 21;
                    break;
                default:
                    mask = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
