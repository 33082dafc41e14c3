package common;

/** An item shown with a subtitle (001 `Subtitled`, `Tagged`); no part implements one. */
public interface Renderable {
    String getSubtitle();
}
