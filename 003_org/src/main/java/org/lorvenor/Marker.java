package org.lorvenor;

import flowguard.Guard;

public final class Marker implements ScriptEvent {
    public static final Marker INSTANCE;
    public static int counter;
    private static final String text;

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        if (chars.length > 0)
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 29;
                    break;
                case 1:
                    mask = 17;
                    break;
                case 2:
                    mask = 22;
                    break;
                case 3:
                    mask = 34;
                    break;
                case 4:
                    mask = 100;
                    break;
                case 5:
                    mask = 3;
                    break;
                default:
                    mask = 87;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (98 ^ mask));
            index++;
        } while (index < length);

        text = new String(chars).intern();
        INSTANCE = new Marker();
    }

    private Marker() {}

    @Override
    public String toString() {
        return text;
    }

    @Override
    public int hashCode() {
        return -1455474009;
    }

    @Override
    public boolean equals(Object other) {
        Guard[] guards = GuardState.guards();
        Object subject = this;
        if (guards != null) {
            if (this == other) {
                return true;
            }
            subject = other;
        }

        boolean matches = subject instanceof Marker;
        if (guards == null) {
            return matches;
        }
        if (!matches) {
            return false;
        }
        return true;
    }
}
