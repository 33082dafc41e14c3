package org.lorvenor.script.interfaces;

public interface Breaking {
    void onBreakStart(long duration);

    void onBreakEnd();
}
