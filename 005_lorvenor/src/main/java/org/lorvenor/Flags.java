package org.lorvenor;

public final class Flags {
    public static final int LIMIT = 19;
    public static final int STEP = 2;

    /** Element type of the flag array that ScoreValueComparator tests and Registry holds. */
    public interface Frame {
        /** Only tested before a dead store. */
        static boolean isActive() {
            return false;
        }
    }

    /** SelectItemJob's profile loader. */
    public static final ProfileList profileList = new ProfileList();
}
