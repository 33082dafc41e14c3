/*
 * Reads a sequence of integer opcodes from a byte array until it finds 0, which means no entry, or
 * 1, which builds a Launcher.
 */
package org.lorvenor;

public final class Unpacker {
    public static int count;


    public final Launcher readEntry(int i, byte[] bytes) {
        ByteReader reader = new ByteReader(bytes);

        while (true) {
            // Any opcode other than 0 or 1 is skipped, and the loop reads the next integer.
            int opcode = reader.readInt();

            if (opcode == 0) {
                return null;
            }

            if (opcode == 1) {
                // Java evaluates arguments left to right, so the value is read before the two
                // integers that follow it.
                return new Launcher(i, reader.readValue(), reader.readInt(), reader.readInt());
            }
        }
    }
}
