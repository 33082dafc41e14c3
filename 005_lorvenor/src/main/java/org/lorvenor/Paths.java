/*
 * Builds five nested directory paths once, during class initialisation. The initialiser splits
 * packed strings into a six-slot array with unpack, and unpack passes each token through decode.
 * baseDir is then formed from a system property named by parts[0], with the other four paths
 * nested under it. The rest of the class is constant getters with no logic.
 */
package org.lorvenor;

import java.io.File;

public final class Paths {
    /**
     * Created in the static block after the strings are unpacked; the constructor ignores its
     * marker argument.
     */
    public static final PathsCompanion INSTANCE;

    /** The companion's class. */
    public static final class PathsCompanion { PathsCompanion(Object marker) { } }

    private static final int MAX_BYTE = 255;

    /**
     * These codes are fixed values exposed only through the matching getters below.
     */
    private static final int CODE_A = 2;

    private static final int CODE_B = 3;

    private static final int CODE_C = 6;

    private static final int CODE_D = 8;

    private static final int CODE_E = 9;
    private static final int CODE_F = 10;
    private static final int CODE_G = 11;

    private static final int CODE_H = 14;
    private static final int CODE_I = 38; 
    private static final int CODE_J = 39;

    private static final String baseDir;

    private static final String cacheDir;

    private static final String dataDir;

    private static final String configDir;

    private static final String logDir;
    public static int counter;

    public static final int getMaxByte() {
        return MAX_BYTE;
    }

    public static final int getCodeA() {
        return CODE_A;
    }

    public static final int getCodeB() {
        return CODE_B;
    }

    public static final int getCodeC() {
        return CODE_C;
    }

    public static final int getCodeD() {
        return CODE_D;
    }

    public static final int getCodeE() {
        return CODE_E;
    }

    public static final int getCodeF() {
        return CODE_F;
    }

    public static final int getCodeG() {
        return CODE_G;
    }

    public static final int getCodeH() {
        return CODE_H;
    }

    public static final int getCodeI() {
        return CODE_I;
    }

    public static final int getCodeJ() {
        return CODE_J;
    }

    public static final String getBaseDir() {
        return baseDir;
    }

    public static final String getCacheDir() {
        return cacheDir;
    }

    public static final String getDataDir() {
        return dataDir;
    }

    public static final String getConfigDir() {
        return configDir;
    }

    public static final String getLogDir() {
        return logDir;
    }

    static {
        // Six slots receive the decoded tokens from both unpack calls, and a slot no token reaches
        // stays null. A seventh token would throw ArrayIndexOutOfBoundsException.
        String[] parts = new String[6];
        int partIndex = 0;
        partIndex = unpack("", '\t', 9, parts, partIndex);
        // The second call starts where the first stopped; its returned index is not needed
        // afterwards.
        unpack("", '\n', 4, parts, partIndex);
        INSTANCE = new PathsCompanion(null);

        // Every path is final, so both branches must assign all five; when parts[0] is null, each
        // path becomes an empty string.
        if (parts[0] != null) {
        // Each path is built from the one before it, so the order of these lines matters: cacheDir
        // is under baseDir, and dataDir is under cacheDir.
        baseDir = System.getProperty(parts[0]) + File.separator + parts[4];
        cacheDir = baseDir + File.separator + parts[3];
        dataDir = cacheDir + File.separator + parts[5];
        configDir = dataDir + File.separator + parts[2];
        // logDir and configDir are siblings under dataDir.
        logDir = dataDir + File.separator + parts[1];
        } else baseDir = cacheDir = dataDir = configDir = logDir = "";
    }

    // Splits a blob of tokens, each preceded by its length char, decoding every token into parts
    private static int unpack(String input, char firstLength, int key, String[] parts, int partIndex) {
        int len = input.length();
        int tokenLength = firstLength;
        int pos = -1;
        if (len > 0)
        while (true) {
            pos++;
            // pos starts at -1 so that this increment puts the first token at offset 0, and later
            // increments skip past each length character.
            parts[partIndex++] = decode(input.substring(pos, pos + tokenLength), key);
            if ((pos += tokenLength) >= len) {
                return partIndex;
            }
            // The length character is read as its numeric char code, not as a digit.
            tokenLength = input.charAt(pos);
        }
        return partIndex;
    }

    // Each char is XORed with the key and a mask chosen by its position
    private static String decode(String encoded, int key) {
        // Works on a copy of the characters, so the input string is not changed.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // The mask repeats every seven characters; for example, index 8 gives 8 % 7 = 1, mask
            // 22.
            switch (i % 7) {
                case 0:
                    mask = 16;
                    break;
                case 1:
                    mask = 22;
                    break;
                case 2:
                    mask = 80;
                    break;
                case 3:
                    mask = 26;
                    break;
                case 4:
                    mask = 63;
                    break;
                case 5:
                    mask = 66;
                    break;
                default:
                    mask = 75;
                    break;
            }
            // XOR undoes itself, so applying decode twice with the same key returns the original
            // text.
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
