package org.lorvenor.script.interfaces;

public interface PreEnding {
    void onPreEnd();
}
