package org.lorvenor;

import app.timing.Curve;

/**
 * Looks up curve implementations by name.
 */
public interface CurveLookup {
    /**
     * Resolves a Curve implementation by its name.
     */
    Curve lookup(String curveName);
}
