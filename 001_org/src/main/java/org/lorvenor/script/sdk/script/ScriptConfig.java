package org.lorvenor.script.sdk.script;

/** What an SDK script asks of its host. */
public class ScriptConfig {
    private boolean randomsAndLoginHandlerEnabled = true;

    public boolean isRandomsAndLoginHandlerEnabled() {
        return randomsAndLoginHandlerEnabled;
    }

    public void setRandomsAndLoginHandlerEnabled(boolean enabled) {
        this.randomsAndLoginHandlerEnabled = enabled;
    }
}
