package org.lorvenor.script.interfaces;

public interface Pausing {
    void onPause();

    void onResume();
}
