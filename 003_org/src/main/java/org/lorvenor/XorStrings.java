package org.lorvenor;

public final class XorStrings {

  public static final boolean DEBUG = false;
  public static final String decoded;

  static {
    final char[] chars = "".toCharArray();
    final int key = 0x3D;
    final int len = chars.length;
    // XOR-decode the characters in place
    int i = 0;
    if (chars.length > 0)
    do {
      char d = chars[i];
      int k;
      switch (i % 7) {
        case 0 -> k = 0x58;
        case 1 -> k = 0x5A;
        case 2 -> k = 0x23;
        case 3 -> k = 0x77;
        case 4 -> k = 0x6C;
        case 5 -> k = 0x2E;
        default -> k = 0x1E;
      }
      chars[i] = (char) (d ^ (key ^ k));
      i++;
    } while (i < len);
    decoded = new String(chars).intern();
  }

}
