package org.lorvenor.script.interfaces;

public interface Ending {
    void onEnd();
}
