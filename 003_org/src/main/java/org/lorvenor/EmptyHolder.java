package org.lorvenor;

public final class EmptyHolder {
}
