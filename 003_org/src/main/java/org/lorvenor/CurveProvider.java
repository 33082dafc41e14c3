/*
 * Supplies a Curve for a given path string and Handler.
 */
package org.lorvenor;

import support.Curve;

public interface CurveProvider {
    Curve openCurve(String path, Handler handler);
}
