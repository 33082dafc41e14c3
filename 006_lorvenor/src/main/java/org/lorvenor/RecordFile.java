/*
 * Reads fixed six-byte index records from a random-access file. Record n starts at byte 6 × n and
 * holds a 24-bit length followed by a 24-bit sector number, and readRecord turns a filled record
 * into a CacheEntry. The file's access mode is built in the static initializer, which finishes
 * before any constructor can run. readRecord and recordCount are synchronized on the instance
 * because they move the shared file pointer, and readRecord also reuses the single six-byte
 * buffer.
 */
package org.lorvenor;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class RecordFile implements Closeable {
    public static final Sentinel SENTINEL = new Sentinel(null);
    public static final int CAPACITY = 8;

    /** The class of {@link #SENTINEL}, a companion holder (not the event Sentinel). */
    public static final class Sentinel { Sentinel(Object marker) { } }

    /**
     * Access mode handed to RandomAccessFile by every constructor call; it is assigned once, at
     * the end of the static block.
     */
    private static final String mode;
    private final RandomAccessFile file;
    private final byte[] buffer;

    public RecordFile(File file) throws FileNotFoundException {
        this.file = new RandomAccessFile(file, mode);
        this.buffer = new byte[6];
    }

    public void close() throws IOException {
        file.close();
    }

    public final void truncate() throws IOException {
        file.setLength(0L);
    }

    public final synchronized CacheEntry readRecord(int record) throws IOException {
        // The offset is computed in int, so record must lie between 0 and Integer.MAX_VALUE / 6 to
        // reach its own slot; a negative result makes seek throw IOException.
        file.seek(6 * record);
        int readBytes = file.read(buffer);
        // A short read, including -1 past the end of the file, skips decoding and yields null.
        if (readBytes == 6) {
            // Both fields are unsigned big-endian, and masking each byte with 255 stops negative
            // bytes from sign-extending; bytes 00 01 02 give 0x000102 = 258.
            int length = ((buffer[0] & 255) << 16 | ((buffer[1] & 255) << 8)) | buffer[2] & 255;
            int sector = ((buffer[3] & 255) << 16 | ((buffer[4] & 255) << 8)) | buffer[5] & 255;
            // A zero length or zero sector marks an empty slot, so only records with both fields
            // set become entries.
            if (length > 0 && sector > 0) {
                return (new CacheEntry(this, record, sector, length));
            }
        }

        return null;
    }

    public final synchronized int recordCount() throws IOException {
        // Integer division drops a partial trailing record, so a 20-byte file reports 3 records.
        return (int) (file.length() / 6);
    }

    static {
        String readString = "";
        int xorKey = 95;
        char[] chars = readString.toCharArray();

        // Each char is XORed with the key and a mask cycling over seven values;
        // the first char is decoded before the length is checked.
        int index = 0;
        if (chars.length > 0)
        do {
            char encodedChar = chars[index];
            int mask;
            switch(index % 7) {
                case 0:
                    mask = 85;
                    break;
                case 1:
                    mask = 38;
                    break;
                case 2:
                    mask = 8;
                    break;
                case 3:
                    mask = 95;
                    break;
                case 4:
                    mask = 65;
                    break;
                case 5:
                    mask = 72;
                    break;
                default:
                    mask = 107;
            }

            chars[index] = (char) (encodedChar ^ xorKey ^ mask);
            index++;
        } while (index < chars.length);

        mode = (new String(chars)).intern();
    }

    // 005's names for the same calls.
    public final void clear() throws IOException {
        truncate();
    }

    public final synchronized int size() throws IOException {
        return recordCount();
    }
}
