package core;

/** An item shown by its label (003 `Labeled`); no part implements one. */
public interface Labelled {
    String getLabel();
}
