package org.lorvenor.input;

import org.lorvenor.ClientContext;

public final class ColorItem extends MouseAction {
  private final int red;
  private final int green;
  private final int blue;
  public static int count;

  public ColorItem(int red, int green, int blue, boolean check) {
    super(check, null);
    GameInput.getLabel();
    this.red = red;
    this.green = green;
    this.blue = blue;
    if (ClientContext.getKeyTable() != null) {
      GameInput.setLabel("");
    }
  }

  public final int getRed() {
    return this.red;
  }

  public final int getGreen() {
    return this.green;
  }

  public final int getBlue() {
    return this.blue;
  }
}
