package org.lorvenor;

public final class EventType implements Handle {
    public static final EventType INSTANCE = new EventType();
    public static final EventType PAUSE = INSTANCE;
    public static int count;

    private EventType() {}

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
        if (!(o instanceof EventType)) {
            return false;
        }
        return true;
    }
}
