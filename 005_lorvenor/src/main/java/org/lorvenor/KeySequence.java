package org.lorvenor;

/** Arrow keys that the input controller holds or types. */
public enum KeySequence {
    LEFT,
    RIGHT,
    UP,
    DOWN
}
