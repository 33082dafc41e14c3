package org.lorvenor;

/** An item shown by its name (006 `NamedSource`, `ItemProvider`); no part implements one. */
public interface NamedItem {
    String getName();
}
