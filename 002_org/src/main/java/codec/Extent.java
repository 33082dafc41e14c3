package codec;

import java.awt.Dimension;

/** Something with a length and a size that can be moved ({@link OffsetWrapper}); not JSON, and nothing makes one. */
interface Extent {
    long getLength();

    void setLength(long length);

    Dimension getSize();

    void translate(int dx, int dy);
}
