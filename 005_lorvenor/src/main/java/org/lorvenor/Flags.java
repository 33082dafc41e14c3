package org.lorvenor;

public final class Flags {
    public static final int LIMIT = 19;
    public static final int STEP = 2;
}
