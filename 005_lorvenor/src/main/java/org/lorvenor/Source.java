package org.lorvenor;

import unnamed.WidgetBounds;

/**
 * Pairs a WidgetBounds source with a count for implementers.
 */
public interface Source {
    WidgetBounds getSource();

    int count();
}
