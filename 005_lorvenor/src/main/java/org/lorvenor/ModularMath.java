/*
 * Computes division and inverses modulo 2^32 with the extended Euclidean algorithm. reciprocalMod
 * passes dividend 1 to divideModulo, which returns a residue folded into signed int range so that
 * multiplying back with int overflow restores the dividend.
 */
package org.lorvenor;

/**
 * ModularMath — modular inverse and division modulo 2^32.
 */
public final class ModularMath {

    public static final ModularMath INSTANCE = new ModularMath();

    public static int counter;

    private static final String errorSuffix = decode("");

    private ModularMath() {}

    // XOR-decodes an embedded string
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 52;
                    break;
                case 4:
                    key = 6;
                    break;
                case 5:
                    key = 86;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (109 ^ key));
        }
        return new String(chars).intern();
    }

    public final int reciprocalMod(long operand) {
        // Zero has no inverse modulo 2^32, yet both 0 and 1 return 1 here without reaching
        // divideModulo.
        if (operand == 1) {
            return 1;
        }
        if (operand == 0) {
            return 1;
        }
        // Example: operand 3 gives -1431655765, and 3 * -1431655765 wraps to 1 in int arithmetic.
        return (int) divideModulo(1, operand);
    }

    public final long divideModulo(long dividend, long other) {
        long numerator = dividend;
        long a = other;
        // Strip common factors of two
        while (a % 2 == 0 && numerator % 2 == 0) {
            a /= 2;
            numerator /= 2;
        }
        long j = 4294967296L;
        long r0 = j;
        // The r values are remainders and the t values are coefficients of a, so at each step t*a
        // ≡ r mod 2^32.
        long r1 = a;
        long t0 = 0;
        long t1 = 1;
        while (!(r1 == 0)) {
            long q = r0 / r1;
            long tTemp = t1;
            t1 = t0 - (q * t1);
            t0 = tTemp;
            long rTemp = r1;
            r1 = r0 - (q * r1);
            r0 = rTemp;
        }
        // A final remainder above 1 means a shares a factor with 2^32, such as an even a with an
        // odd dividend, so no inverse exists.
        if (r0 > 1) {
            throw new IllegalArgumentException(a + errorSuffix);
        }
        long result = (t0 * numerator) % j;
        // Java's % keeps the dividend's sign, so the result can lie anywhere in (-2^32, 2^32)
        // before these loops fold it into int range.
        while (result < Integer.MIN_VALUE) {
            result += j;
        }
        while (result > Integer.MAX_VALUE) {
            result -= j;
        }
        if (r0 < 0) {
            result *= -1;
        }
        return result;
    }

}
