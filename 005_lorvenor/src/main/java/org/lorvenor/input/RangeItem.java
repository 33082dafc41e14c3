package org.lorvenor.input;

public final class RangeItem extends MouseAction {
  private final int low;
  private final int mid;
  private final int high;
  public static int count9;

  public RangeItem(int low, int mid, int high, boolean flag) {
    super(flag, null);
    this.low = low;
    this.mid = mid;
    this.high = high;
  }

  public final int getLow() {
    return this.low;
  }

  public final int getMid() {
    return this.mid;
  }

  public final int getHigh() {
    return this.high;
  }
}
