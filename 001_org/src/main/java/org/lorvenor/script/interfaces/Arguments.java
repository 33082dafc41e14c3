package org.lorvenor.script.interfaces;

public interface Arguments {
    void passArguments(java.util.Map<String, String> arguments);
}
