/*
 * Fills a lookup table once, when the class is first initialized, giving each listed JsonToken
 * constant a distinct number from 1 to 8.
 */
package codec;

// Maps JsonToken ordinals to the case numbers used by switch statements on JsonToken.
class JsonTokenCaseMap {
    /**
     * Sized by values().length so every ordinal is a valid index; constants not set below keep the
     * default 0.
     */
    static final int[] tokenCaseMap = new int[JsonToken.values().length];

    static {
        // Each assignment has its own try, so a NoSuchFieldError for one missing constant leaves
        // only that entry at 0.
        try { tokenCaseMap[JsonToken.DATUM.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored) {     }

        try { tokenCaseMap[JsonToken.LEFT_BRACE.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored) {     }

        try { tokenCaseMap[JsonToken.LEFT_SQUARE.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored) {     }

        try { tokenCaseMap[JsonToken.COMMA.ordinal()] = 4;
        }
        catch (NoSuchFieldError ignored) {      }

        try { tokenCaseMap[JsonToken.RIGHT_SQUARE.ordinal()] = 5;
        }
        catch (NoSuchFieldError ignored) {      }

        try { tokenCaseMap[JsonToken.RIGHT_BRACE.ordinal()] = 6;
        }
        catch (NoSuchFieldError ignored) {     }

        try { tokenCaseMap[JsonToken.COLON.ordinal()] = 7;
        }
        catch (NoSuchFieldError ignored) {      }

        try { tokenCaseMap[JsonToken.END.ordinal()] = 8;
        }
        catch (NoSuchFieldError ignored) {     }
    }
}
