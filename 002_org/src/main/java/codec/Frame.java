package codec;

import java.awt.Dimension;
import java.awt.Point;

/** The owner an {@link OffsetWrapper} takes its size and offset from. */
final class Frame {
    final Dimension size;
    final Point offset;

    Frame(Dimension size, Point offset) {
        this.size = size;
        this.offset = offset;
    }
}
