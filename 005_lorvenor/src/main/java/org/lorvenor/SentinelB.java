package org.lorvenor;

public final class SentinelB extends State {
    public static final SentinelB INSTANCE = new SentinelB();
    public static int usageCount;

    private static final String label;


    @Override
    public String toString() {
        return label;
    }

    @Override
    public int hashCode() {
        return -750774528;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof SentinelB;
    }

    static {
        label = decode("", 127);
    }

    private SentinelB() {
        super(null);
    }

    // Each char is XORed with the key and a mask chosen by its position
    private static String decode(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 7;
                    break;
                case 1:
                    mask = 63;
                    break;
                case 2:
                    mask = 83;
                    break;
                case 3:
                    mask = 24;
                    break;
                case 4:
                    mask = 123;
                    break;
                case 5:
                    mask = 41;
                    break;
                default:
                    mask = 41;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
