package org.lorvenor.input;

public final class PairItem extends MouseAction {
  private final int left;
  private final int right;
  public static int count7;

  public PairItem(int left, int right, boolean check) {
    super(check, null);
    this.left = left;
    this.right = right;
  }

  public final int getLeft() {
    return this.left;
  }

  public final int getRight() {
    return this.right;
  }
}
