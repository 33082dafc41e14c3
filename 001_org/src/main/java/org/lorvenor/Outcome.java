package org.lorvenor;

public sealed interface Outcome<T> permits Found, Holder {
}
