package org.lorvenor.input;

public final class SizeItem extends MouseAction {
  private final int width;
  private final int height;
  public static int count6;

  public SizeItem(int width, int height, boolean flag) {
    super(flag, null);
    this.width = width;
    this.height = height;
  }

  public final int getLeft() {
    return this.width;
  }

  public final int getOffset() {
    return this.height;
  }
}
