package org.lorvenor.input;

public final class WeightItem extends KeyAction {
  private final int weight;
  public static int count2;

  public WeightItem(int weight, boolean check) {
    super(check, null);
    this.weight = weight;
  }

  public final int getWeight() {
    return this.weight;
  }
}
