package core;

/** The value type of 004 `NamedValueSource`; no part implements one. */
public interface Element {}
