package org.lorvenor.input;

import org.lorvenor.ClientContext;

public final class TripleValue extends MouseAction {
  private final int first;
  private final int second;
  private final int third;
  public static int count8;

  public TripleValue(int first, int second, int third, boolean flag) {
    super(flag, null);
    String label = GameInput.getLabel();
    this.first = first;
    this.second = second;
    this.third = third;
    if (label == null) {
      int[] table = new int[2];
      ClientContext.setKeyTable(table);
    }
  }

  public final int getFirst() {
    return this.first;
  }

  public final int getSecond() {
    return this.second;
  }

  public final int getThird() {
    return this.third;
  }
}
