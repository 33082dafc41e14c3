/*
 * Maps each BotState ordinal to a switch index: RUNNING to 1, PAUSED to 2 and STOPPED to 3. Other
 * states stay 0. A missing constant raises NoSuchFieldError, which is caught so the class still
 * loads.
 */
package org.lorvenor;

/**
 * Maps BotState ordinals to switch indices.
 */
public final class StateIndex {
    public static final int[] STATE_INDEX;

    static {
        int[] result = new int[BotState.values().length];
        try {
            result[BotState.RUNNING.ordinal()] = 1;
        } catch (NoSuchFieldError error) {
        }
        try {
            result[BotState.PAUSED.ordinal()] = 2;
        } catch (NoSuchFieldError error) {
        }
        try {
            result[BotState.STOPPED.ordinal()] = 3;
        } catch (NoSuchFieldError error) {
        }
        STATE_INDEX = result;
    }
}
