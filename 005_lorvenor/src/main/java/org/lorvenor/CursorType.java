package org.lorvenor;

/** Cursor shapes the input controller can show. */
public enum CursorType {
    DEFAULT,
    HAND
}
