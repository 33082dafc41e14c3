package org.lorvenor;

import kotlin.jvm.functions.Function0;

public interface LabelConfig {

    /**
     * The label comes from a function instead of a fixed string.
     */
    Function0<String> getLabelProvider();

    boolean isEnabled();

    String getTitle();

    String getDescription();
}
