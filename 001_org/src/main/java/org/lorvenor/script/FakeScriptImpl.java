package org.lorvenor.script;

/** The host's side of a classic script: run state, pause, event blocking and repaint requests. */
public interface FakeScriptImpl {
    boolean isRunning();

    void setPaused(boolean paused);

    void setEventBlockingOverride(boolean blocking);

    void setPaintingsNeedsUpdated();
}
