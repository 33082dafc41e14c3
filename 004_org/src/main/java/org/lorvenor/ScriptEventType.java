package org.lorvenor;

public final class ScriptEventType implements ScriptEvent {
    public static final ScriptEventType INSTANCE = new ScriptEventType();
    public static int count;

    private ScriptEventType() {}

    @Override
    public String toString() {
        return "";
    }

    @Override
    public int hashCode() {
        return -1493319074;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ScriptEventType)) {
            return false;
        }
        return true;
    }
}
