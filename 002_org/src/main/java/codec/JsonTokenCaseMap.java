package codec;

import org.lorvenor.TokenType;

// Maps TokenType ordinals to the case numbers used by switch statements on TokenType.
class JsonTokenCaseMap {
    /**
     * Indexed by ordinal; a token not set below keeps 0, which matches no case and falls to
     * default.
     */
    static final int[] tokenCaseMap = new int[TokenType.values().length];

    static {
        // Each entry is guarded alone, so a constant missing from TokenType at run time skips only
        // its own slot.
        try { tokenCaseMap[TokenType.DATUM.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored) {     }

        try { tokenCaseMap[TokenType.LEFT_BRACE.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored) {     }

        try { tokenCaseMap[TokenType.LEFT_SQUARE.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored) {     }

        try { tokenCaseMap[TokenType.COMMA.ordinal()] = 4;
        }
        catch (NoSuchFieldError ignored) {      }

        try { tokenCaseMap[TokenType.RIGHT_SQUARE.ordinal()] = 5;
        }
        catch (NoSuchFieldError ignored) {      }

        try { tokenCaseMap[TokenType.RIGHT_BRACE.ordinal()] = 6;
        }
        catch (NoSuchFieldError ignored) {     }

        try { tokenCaseMap[TokenType.COLON.ordinal()] = 7;
        }
        catch (NoSuchFieldError ignored) {      }

        try { tokenCaseMap[TokenType.END.ordinal()] = 8;
        }
        catch (NoSuchFieldError ignored) {     }
    }
}
