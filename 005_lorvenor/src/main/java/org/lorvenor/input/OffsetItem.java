package org.lorvenor.input;

public final class OffsetItem extends MouseAction {
  private final int offset;
  private final int length;
  public static int count5;

  public OffsetItem(int offset, int length, boolean flag) {
    super(flag, null);
    this.offset = offset;
    this.length = length;
  }

  public final int getOffset() {
    return this.offset;
  }

  public final int getHigh() {
    return this.length;
  }
}
