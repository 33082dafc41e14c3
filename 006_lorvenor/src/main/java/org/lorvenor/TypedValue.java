package org.lorvenor;

/**
 * A small wrapper object that pairs a TokenType tag with a value.
 */
class TypedValue {
    private final TokenType type;
    private final Object value;

    TypedValue(TokenType type, Object value) {
        this.type = type;
        // choose a literal/string marker based on the enum ordinal
        Object marker;
        // Markers depend on TokenType declaration order, so reordering its constants changes them.
        // Ordinal 2 and ordinals 8 and up keep the given value; for the listed ordinals the value
        // argument is dropped.
        switch (type.ordinal()) {
            case 0:
                marker = ":";
                break;
            case 1:
                marker = ",";
                break;
            case 3:
                marker = "";
                break;
            case 4:
                marker = "{";
                break;
            case 5:
                marker = "[";
                break;
            case 6:
                marker = "}";
                break;
            case 7:
                marker = "]";
                break;
            default:
                // Only these ordinals store the caller's value; every listed ordinal stores a
                // fixed String instead.
                marker = value; // keep the given value for every other type
                break;
        }
        this.value = marker;
    }

    TokenType getType() {
        return type;
    }

    Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(type.toString()).append("(").append(value).append(")");
        return builder.toString();
    }
}
