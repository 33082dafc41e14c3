/*
 * Supplies a value of some Labelled type T alongside a separate String label.
 */
package org.lorvenor;

import support.Labelled;

public interface ValueProvider<T extends Labelled> {

    T getValue();

    String getLabel();
}
