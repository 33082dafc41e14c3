package unnamed;

/** Where bytes are written to (001 `FileSink`). */
public interface Sink {
    void write(byte[] bs, int offset, int length);
}
