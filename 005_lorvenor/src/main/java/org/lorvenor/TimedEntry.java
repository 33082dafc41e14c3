/*
 * Immutable pairing of a Target with a long stamp, both set only by the constructor.
 */
package org.lorvenor;

public final class TimedEntry {
    public static final int LIMIT = 8;

    /**
     * No null check is made, so a null target is stored as given.
     */
    private final Target target;
    private final long stamp;

    public TimedEntry(Target target, long stamp) {
        this.target = target;
        this.stamp = stamp;
    }


    public final Target getTarget() {
        return this.target;
    }

    public final long getStamp() {
        return this.stamp;
    }
}
