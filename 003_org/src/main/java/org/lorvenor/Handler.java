package org.lorvenor;

/** The options a {@link CurveProvider} opens a curve with; the callers name no member. */
public interface Handler {
}
