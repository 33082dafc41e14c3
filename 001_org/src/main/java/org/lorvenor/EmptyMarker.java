package org.lorvenor;

/**
 * Has no members; only its type is available to callers.
 */
public final class EmptyMarker {
}
