package org.lorvenor;

/** A listener an {@link InputHandler} takes (no part calls one yet). */
public interface InputListener {
}
