/*
 * Singleton marker type: a single INSTANCE with a label returned by toString and a fixed hash
 * code. The static block rebuilds the label by XORing each character of a coded string with a key
 * and a mask chosen by position, then creates the instance.
 */
package org.lorvenor;

public final class TypeMarkerR extends TypeMarker {
    public static final TypeMarkerR INSTANCE;
    public static int counter;

    private static final String label;

    private TypeMarkerR() {
        super(null);
    }

    public String toString() {
        return label;
    }

    public int hashCode() {
        // Fixed value that matches equals, under which every TypeMarkerR is equal to every other.
        return -318272664;
    }

    public boolean equals(Object other) {
        TypeMarkerR cast;
        // Returns true for the same object or any TypeMarkerR, and false for null or any other
        // type, since those fail instanceof.
        if (this != other) {
            if (other instanceof TypeMarkerR) {
                cast = (TypeMarkerR)other;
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
        int xorKey = 53;
        char[] chars = marker.toCharArray();

        // Each char is XORed with the key and a mask cycling over seven values;
        // the first char is decoded before the length is checked.
        int index = 0;
        if (chars.length > 0)
        do {
            char encodedChar = chars[index];
            int mask;
            // The mask repeats with a period of seven characters; index 8 takes the case 1 mask
            // because 8 % 7 = 1.
            switch(index % 7) {
                case 0:
                    mask = 103;
                    break;
                case 1:
                    mask = 115;
                    break;
                case 2:
                    mask = 123;
                    break;
                case 3:
                    mask = 121;
                    break;
                case 4:
                    mask = 52;
                    break;
                case 5:
                    mask = 9;
                    break;
                default:
                    mask = 52;
            }

            chars[index] = (char) (encodedChar ^ xorKey ^ mask);
            index++;
        } while (index < chars.length);

        label = (new String(chars)).intern();
        // Assigned last, after the label exists, so INSTANCE is not published before its label.
        INSTANCE = new TypeMarkerR();
    }
}
