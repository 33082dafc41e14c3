package org.lorvenor;

public final class EmptyPlaceholder {
}
