package core;

/** An item shown by its label, as {@link org.lorvenor.Labeled} extends it; nothing implements one. */
public interface Labelled {
    String getLabel();
}
