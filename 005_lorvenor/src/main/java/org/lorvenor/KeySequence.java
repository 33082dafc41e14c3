package org.lorvenor;

/** Arrow keys that the input controller holds or types (006 calls them Direction). */
public enum KeySequence {
    LEFT,
    RIGHT,
    UP,
    DOWN
}
