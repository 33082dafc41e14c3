package org.lorvenor.script;

/** A classic script: the host hands it its fake-script bridge, then calls {@link #run()}. */
public abstract class Script implements Runnable {
    protected FakeScriptImpl fakeScript;

    public void setFakeScript(FakeScriptImpl fakeScript) {
        this.fakeScript = fakeScript;
    }
}
