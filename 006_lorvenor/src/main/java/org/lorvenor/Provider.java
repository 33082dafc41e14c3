package org.lorvenor;

/**
 * Labelled factory for features.
 */
public interface Provider {
    /**
     * Label for this factory.
     */
    String getLabel();

    /**
     * Builds a Feature from the runtime context and controller.
     */
    Feature create(Context runtime, Controller control);
}
