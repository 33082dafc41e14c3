package org.lorvenor;

public final class Placeholder implements Handle {
    public static final Placeholder instance;

    public static int counter;

    private static final String text;

    @Override
    public String toString() {
        return text;
    }

    @Override // java.lang.Object
    public int hashCode() {
        return -1845259232;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        String marker = RuntimeState.getMarker();
        try {
            if (marker == null) {
                if (this != obj) {
                    return obj instanceof Placeholder ? true : true;
                }
                return true;
            }
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Placeholder)) {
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
                    tmp[i] = (char) (tmp[i] ^ (15 ^ 97));
                    break;
                case 1:
                    tmp[i] = (char) (tmp[i] ^ (15 ^ 29));
                    break;
                case 2:
                    tmp[i] = (char) (tmp[i] ^ (15 ^ 123));
                    break;
                case 3:
                    tmp[i] = (char) (tmp[i] ^ (15 ^ 94));
                    break;
                case 4:
                    tmp[i] = (char) (tmp[i] ^ (15 ^ 92));
                    break;
                case 5:
                    tmp[i] = (char) (tmp[i] ^ (15 ^ 107));
                    break;
                default:
                    tmp[i] = (char) (tmp[i] ^ (15 ^ 94));
                    break;
            }
        }
        text = new String(chars).intern();


        instance = new Placeholder();
    }

    private Placeholder() {
    }

    private static RuntimeException rethrow(RuntimeException runtimeException) {
        return runtimeException;
    }
}
