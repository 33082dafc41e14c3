package org.lorvenor;

public sealed interface Coded permits NamedValue, CodedEntry {
    int getCode();
    String getLabel();
}
