package org.lorvenor;

public final class Unpacker {
    public static int count;


    public final Launcher readEntry(int i, byte[] bArr) {
        ByteReader reader = new ByteReader(bArr);

        while (true) {
            int readCallResult = reader.readInt();

            if (readCallResult == 0) {
                return null;
            }

            if (readCallResult == 1) {
                Launcher entry = new Launcher(i, reader.readValue(), reader.readInt(), reader.readInt());
                return entry;
            }
        }
    }
}
