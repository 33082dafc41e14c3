package org.lorvenor.script.sdk.script;

/** An SDK script: configured first, then executed with its argument string. */
public interface LorvenorScript {
    void configure(ScriptConfig config);

    void execute(String arguments);
}
