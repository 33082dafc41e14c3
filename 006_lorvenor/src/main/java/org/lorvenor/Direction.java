package org.lorvenor;

/** Arrow keys that the camera holds (005's input controller calls them {@link KeySequence}). */
public enum Direction {
    LEFT,
    RIGHT,
    UP,
    DOWN
}
