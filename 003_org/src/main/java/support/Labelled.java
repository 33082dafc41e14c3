package support;

/** The labelled value type of 003 `ValueProvider`; no part implements one. */
public interface Labelled {
    String getLabel();
}
