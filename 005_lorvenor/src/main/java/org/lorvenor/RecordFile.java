package org.lorvenor;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class RecordFile implements Closeable {
    public final static Placeholder EMPTY = new Placeholder(null);
    public static final int RECORD_SIZE = 8;

    private final static String mode = decode("");
    private final RandomAccessFile file;
    private final byte[] buffer;

    public RecordFile(File file) throws FileNotFoundException {
        this.file = new RandomAccessFile(file, mode);
        buffer = new byte[6];
    }

    // XOR-decodes an obfuscated string literal; always processes at least one character.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 110;
                    break;
                case 4:
                    key = 102;
                    break;
                case 5:
                    key = 52;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (1 ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    @Override
    public void close() throws IOException {
        file.close();
    }

    public final void clear() throws IOException {
        file.setLength(0L);
    }

    public final synchronized Tile readRecord(int index) throws IOException {
        Slot[] slots = ByteReader.getSlots();
        file.seek(index * this.buffer.length);
        int read = file.read(this.buffer);
        int referenceCount;
        if (slots == null) {
            referenceCount = read | this.buffer.length;
        } else {
            if (read != this.buffer.length) {
                return null;
            }
            referenceCount = this.buffer[0] & 255;
            referenceCount <<= 8;
            referenceCount |= this.buffer[1] & 255;
            referenceCount <<= 8;
            referenceCount |= this.buffer[2] & 255;
        }
        int fileID = this.buffer[3] & 255;
        fileID <<= 8;
        fileID |= this.buffer[4] & 255;
        fileID <<= 8;
        fileID |= this.buffer[5] & 255;
        if (referenceCount <= 0) {
            return null;
        }
        if (slots != null) {
            if (fileID <= 0) {
                return null;
            }
        }
        return new Tile(this, index, fileID, referenceCount);
    }

    public final synchronized int size() throws IOException {
        return (int) (file.length() / 6);
    }
}
