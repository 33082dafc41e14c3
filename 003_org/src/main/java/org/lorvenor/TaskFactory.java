package org.lorvenor;

import support.Guard;

public interface TaskFactory {
    ResultKind createTask(Context context, Guard guard);

    String getName();
}
