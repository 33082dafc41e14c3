package org.lorvenor;

import org.lorvenor.Results.Outcome;

public final class ErrorCode extends Outcome {
    private final int code;
    private final String label;
    public static int count;

    public ErrorCode(int code, String label) {
        super(null);
        this.code = code;
        this.label = label;
    }

    public final int getCode() { return code; }
    public final String getLabel() { return label; }
}
