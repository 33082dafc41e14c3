/*
 * Singleton marker type whose only instance returns a label from toString and a fixed hash code.
 * The label is rebuilt from a coded string in the static block, with each character XORed against
 * one key and a mask picked by its position.
 */
package org.lorvenor;

public final class TypeMarkerK extends TypeMarker {
    /**
     * Created during static initialization before the block that assigns label; toString reads
     * label only when it is called, so that order does not affect it.
     */
    public static final TypeMarkerK INSTANCE = new TypeMarkerK();
    public static int counter = 0;

    private static final String label;

    private TypeMarkerK() {
        super(null);
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    public int hashCode() {
        // A constant hash agrees with equals, because every TypeMarkerK compares equal to every
        // other.
        return -563629200;
    }

    public boolean equals(Object other) {
        TypeMarkerK cast;
        // The same reference, or any other TypeMarkerK, gives true; null and other types fail the
        // instanceof test and give false.
        if (this != other) {
            if (other instanceof TypeMarkerK) {
                cast = (TypeMarkerK)other;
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
        int xorKey = 80;
        char[] chars = marker.toCharArray();

        // Each char is XORed with the key and a mask cycling over seven values;
        // the first char is decoded before the length is checked.
        int index = 0;
        if (chars.length > 0)
        do {
            char encodedChar = chars[index];
            int mask;
            // The mask repeats every seven characters, so index 9 takes the case 2 mask because 9
            // % 7 = 2.
            switch(index % 7) {
                case 0:
                    mask = 9;
                    break;
                case 1:
                    mask = 54;
                    break;
                case 2:
                    mask = 44;
                    break;
                case 3:
                    mask = 59;
                    break;
                case 4:
                    mask = 124;
                    break;
                case 5:
                    mask = 67;
                    break;
                default:
                    mask = 94;
            }

            chars[index] = (char) (encodedChar ^ xorKey ^ mask);
            index++;
        } while (index < chars.length);

        label = (new String(chars)).intern();
    }
}
