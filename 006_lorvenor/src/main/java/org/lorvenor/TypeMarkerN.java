/*
 * Singleton marker type whose one instance reports a label through toString and a fixed hash code.
 * The static block first rebuilds the label from a coded string, XORing each character with a key
 * and a position-based mask, and only then creates INSTANCE.
 */
package org.lorvenor;

public final class TypeMarkerN extends TypeMarker {
    public static final TypeMarkerN INSTANCE;
    public static int counter;

    private static final String label;

    private TypeMarkerN() {
        super(null);
    }

    public String toString() {
        return label;
    }

    public int hashCode() {
        // Constant, which keeps hashCode consistent with equals, since all TypeMarkerN objects are
        // equal.
        return -1365543482;
    }

    public boolean equals(Object other) {
        TypeMarkerN cast;
        // Identity or any TypeMarkerN argument returns true; null and any other class return false
        // through the failed instanceof check.
        if (this != other) {
            if (other instanceof TypeMarkerN) {
                cast = (TypeMarkerN)other;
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
        int xorKey = 46;
        char[] chars = marker.toCharArray();

        // Each char is XORed with the key and a mask cycling over seven values;
        // the first char is decoded before the length is checked.
        int index = 0;
        if (chars.length > 0)
        do {
            char encodedChar = chars[index];
            int mask;
            // Masks cycle with index % 7, so characters 0, 7 and 14 all share the case 0 mask.
            switch(index % 7) {
                case 0:
                    mask = 67;
                    break;
                case 1:
                    mask = 106;
                    break;
                case 2:
                    mask = 86;
                    break;
                case 3:
                    mask = 93;
                    break;
                case 4:
                    mask = 48;
                    break;
                case 5:
                    mask = 55;
                    break;
                default:
                    mask = 110;
            }

            chars[index] = (char) (encodedChar ^ xorKey ^ mask);
            index++;
        } while (index < chars.length);

        label = (new String(chars)).intern();
        // Built after label is set, so the instance and its label are both ready once class
        // initialization completes.
        INSTANCE = new TypeMarkerN();
    }
}
