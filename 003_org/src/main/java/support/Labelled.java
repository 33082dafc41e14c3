package support;

/** The labelled value type of {@link org.lorvenor.ValueProvider}; nothing implements one. */
public interface Labelled {
    String getLabel();
}
