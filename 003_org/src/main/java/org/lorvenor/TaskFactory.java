/*
 * Builds a ResultKind from a Context and a JSON request object, and reports a name.
 */
package org.lorvenor;

import com.github.cliftonlabs.json_simple.JsonObject;

public interface TaskFactory {
    ResultKind createTask(Context context, JsonObject request);

    String getName();
}
