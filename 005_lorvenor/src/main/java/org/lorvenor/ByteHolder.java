/*
 * Holds a byte array as given; getData returns that same array, uncopied.
 */
package org.lorvenor;

public final class ByteHolder {
  public static final int version;
  private final byte[] data;

  public ByteHolder(byte[] data) {
    this.data = data;
  }

  public final byte[] getData() {
    return this.data;
  }

  static {
    version = 8;
  }
}
