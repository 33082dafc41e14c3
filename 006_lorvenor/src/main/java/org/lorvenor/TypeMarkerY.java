/*
 * Singleton marker type whose one instance yields a label from toString and a fixed hash code. The
 * static block restores the label from a coded string, XORing each character with a shared key and
 * a mask chosen by position, and then builds INSTANCE.
 */
package org.lorvenor;

public final class TypeMarkerY extends TypeMarker {
    public static final TypeMarkerY INSTANCE;
    public static int counter;

    private static final String label;

    private TypeMarkerY() {
        super(null);
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    public int hashCode() {
        // Constant hash, consistent with equals because all TypeMarkerY objects compare equal.
        return -172801434;
    }

    public boolean equals(Object other) {
        TypeMarkerY cast;
        // Any TypeMarkerY, including this one, is equal; null and other types give false because
        // they fail the instanceof test.
        if (this != other) {
            if (other instanceof TypeMarkerY) {
                cast = (TypeMarkerY)other;
            } else {
                cast = null;
            }

            if (cast == null) {
                return false;
            }
        }

        return true;
    }

    static {
        String marker = "";
        int xorKey = 68;
        char[] chars = marker.toCharArray();

        // Each char is XORed with the key and a mask cycling over seven values;
        // the first char is decoded before the length is checked.
        int index = 0;
        if (chars.length > 0)
        do {
            char encodedChar = chars[index];
            int mask;
            // Mask choice wraps every seven characters, so index 13 uses the default mask because
            // 13 % 7 = 6.
            switch(index % 7) {
                case 0:
                    mask = 21;
                    break;
                case 1:
                    mask = 74;
                    break;
                case 2:
                    mask = 103;
                    break;
                case 3:
                    mask = 37;
                    break;
                case 4:
                    mask = 52;
                    break;
                case 5:
                    mask = 77;
                    break;
                default:
                    mask = 64;
            }

            chars[index] = (char)(encodedChar ^ xorKey ^ mask);
            index++;
        } while (index < chars.length);

        label = new String(chars).intern();
        // Created only after label is assigned, so the singleton never exists without its label.
        INSTANCE = new TypeMarkerY();
    }
}
