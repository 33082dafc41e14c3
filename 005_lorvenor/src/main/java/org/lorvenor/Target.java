/*
 * Holds a Callback with its enabled flag, level and label as plain mutable fields, with no
 * validation, so callers decide what each value means.
 */
package org.lorvenor;

/**
 * Target — holds a callback with its enabled flag, level and label.
 */
public final class Target {

    public static final int DEFAULT_SIZE = 8;

    private Callback target;
    /**
     * Starts true, so a new Target counts as enabled until setEnabled(false) is called.
     */
    private boolean enabled = true;
    private int level;
    private String label;

    public final Callback getTarget() {
        return target;
    }

    public final void setTarget(Callback v) {
        target = v;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean v) {
        enabled = v;
    }

    public final int getLevel() {
        return level;
    }

    public final void setLevel(int v) {
        level = v;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String v) {
        label = v;
    }

}
