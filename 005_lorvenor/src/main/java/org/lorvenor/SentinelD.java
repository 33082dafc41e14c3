package org.lorvenor;

public final class SentinelD extends Action {

    public static final SentinelD INSTANCE = new SentinelD();
    public static int usageCount;

    private static final String label;

    @Override
    public String toString() {
        return label;
    }

    @Override
    public int hashCode() {
        return 1011062481;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof SentinelD;
    }

    static {
        label = decode("", 12);
    }

    private SentinelD() {
        super(null);
    }

    // Each char is XORed with the key and a mask chosen by its position
    private static String decode(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 34;
                    break;
                case 1:
                    mask = 91;
                    break;
                case 2:
                    mask = 121;
                    break;
                case 3:
                    mask = 116;
                    break;
                case 4:
                    mask = 108;
                    break;
                case 5:
                    mask = 70;
                    break;
                default:
                    mask = 70;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
