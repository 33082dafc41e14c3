/*
 * Holds an int code and a String label, both fixed at construction, as a Token built with a null
 * argument.
 */
package org.lorvenor;

import org.lorvenor.Results.Token;

public final class IdNamePair extends Token {
    private final int code;
    private final String label;

    public IdNamePair(int code, String label) {
        super(null);
        this.code = code;
        this.label = label;
    }

    public final int getCode() { return code; }
    public final String getLabel() { return label; }
}
