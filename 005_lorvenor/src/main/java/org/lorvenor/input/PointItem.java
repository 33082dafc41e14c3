package org.lorvenor.input;

public final class PointItem extends MouseAction {
  private final int top;
  private final int middle;
  private final int bottom;
  public static int count4;

  public PointItem(int top, int middle, int bottom, boolean flag) {
    super(flag, null);
    this.top = top;
    this.middle = middle;
    this.bottom = bottom;
  }

  public final int getTop() {
    return this.top;
  }

  public final int getMiddle() {
    return this.middle;
  }

  public final int getBottom() {
    return this.bottom;
  }
}
