/*
 * Mutable holder for a label, an enabled flag and a label supplier, each with a plain getter and
 * setter and no checks, so any of them may be null or replaced at any time.
 */
package org.lorvenor;

import java.util.function.Supplier;

public final class LabelHolder {
  public static final int maxLength;
  private String label;
  private boolean enabled;
  /**
   * Stored apart from label; setting one never updates the other.
   */
  private Supplier<String> labelSupplier;

  public final String getLabel() {
    return this.label;
  }

  public final void setLabel(String label) {
    this.label = label;
  }

  public final boolean isEnabled() {
    return this.enabled;
  }

  public final void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public final Supplier<String> getLabelSupplier() {
    return this.labelSupplier;
  }

  public final void setLabelSupplier(Supplier<String> labelSupplier) {
    this.labelSupplier = labelSupplier;
  }

  static {
    maxLength = 8;
  }
}
