package org.lorvenor.script.interfaces;

public interface Starting {
    void onStart();
}
