package org.lorvenor;

import kotlin.jvm.functions.Function0;

/**
 * Title, subtitle and enabled flag for a labelled entry. The label comes from a supplier.
 */
public interface LabelProvider {
    Function0<String> getLabelSupplier();

    String getSubtitle();

    String getTitle();

    boolean isEnabled();
}
