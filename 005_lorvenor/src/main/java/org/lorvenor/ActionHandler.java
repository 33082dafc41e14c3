/*
 * Declares a single hook that takes a no-argument Kotlin callback for a ready signal.
 */
package org.lorvenor;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface ActionHandler {
    void onReady(Function0<Unit> listener);
}
