package org.lorvenor;

/** 001's name for {@link Options} (Registry's second map). */
public interface Listener extends Options {
}
