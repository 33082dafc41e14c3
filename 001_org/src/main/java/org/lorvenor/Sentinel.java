package org.lorvenor;

public final class Sentinel implements Handle {
    public static final Sentinel instance;
    public static int counter;

    private static final String text;

    @Override
    public String toString() {
        return text;
    }

    @Override // java.lang.Object
    public int hashCode() {
        return -1455474009;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        String marker = RuntimeState.getMarker();
        try {
            if (marker == null) {
                if (this != obj) {
                    return obj instanceof Sentinel ? true : true;
                }
                return true;
            }
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Sentinel)) {
                return false;
            }
            return true;
        } catch (RuntimeException e) {
            throw rethrow(e);
        }
    }

    static {
        int counter = 0;
        int i = 0;

        // XOR-decode the obfuscated display text
        char[] chars = "".toCharArray();
        char[] tmp;
        for (tmp = chars, counter = tmp.length, i = 0; counter > i; i++) {
            switch (i % 7) {
                case 0:
                    tmp[i] = (char) (tmp[i] ^ (82 ^ 66));
                    break;
                case 1:
                    tmp[i] = (char) (tmp[i] ^ (82 ^ 22));
                    break;
                case 2:
                    tmp[i] = (char) (tmp[i] ^ (82 ^ 38));
                    break;
                case 3:
                    tmp[i] = (char) (tmp[i] ^ (82 ^ 66));
                    break;
                case 4:
                    tmp[i] = (char) (tmp[i] ^ (82 ^ 124));
                    break;
                case 5:
                    tmp[i] = (char) (tmp[i] ^ (82 ^ 36));
                    break;
                default:
                    tmp[i] = (char) (tmp[i] ^ (82 ^ 80));
                    break;
            }
        }
        text = new String(chars).intern();


        instance = new Sentinel();
    }

    private Sentinel() {
    }

    private static RuntimeException rethrow(RuntimeException runtimeException) {
        return runtimeException;
    }
}
