package common;

/** An item shown by its label (004 `LabeledSource`); no part implements one. */
public interface Labeled {
    String getLabel();
}
