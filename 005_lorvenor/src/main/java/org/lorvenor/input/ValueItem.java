package org.lorvenor.input;

public final class ValueItem extends KeyAction {
  private final int value;
  public static int count3;

  public ValueItem(int value, boolean check) {
    super(check, null);
    this.value = value;
  }

  public final int getValue() {
    return this.value;
  }
}
