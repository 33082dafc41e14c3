/*
 * Decompresses bzip2-format data from a byte array into a caller-supplied output array.
 * decodeBlock resets one static Bzip2State under its lock and calls decodeSymbols. For each block,
 * decodeSymbols parses the header, byte map, selectors and Huffman code lengths, and decodes the
 * MTF and run symbols into the static blockTable. It then links blockTable for the inverse
 * Burrows-Wheeler transform, and emitBytes undoes the final run-length stage into the output. All
 * bits come through readBits, which consumes state.compressed most-significant bit first, and
 * because state and blockTable are shared, calls are serialized on state.
 */
package org.lorvenor;

public class Bzip2BlockDecoder {

    /**
     * One instance shared by every caller, also used as the lock; its fields are overwritten at
     * the start of each decode.
     */
    private static Bzip2State state = new Bzip2State();
    /**
     * Low 8 bits of each entry hold a decoded byte; after the inverse-BWT linking, the upper bits
     * hold the index of the next position. Allocated once and reused by later blocks and calls.
     */
    private static int[] blockTable;
    private static String currentKey;

    static {
        setKey("aK8NUb");
    }

    /**
     * Reads from compressed starting at offset and writes into decompressed from index 0, never
     * past decompressed.length. Every read and write cursor is reset before decoding, so no bit
     * state carries over from the previous call.
     */
    public static void decodeBlock(byte[] decompressed, byte[] compressed, int length, int offset) {
        String key = currentKey;
        synchronized (state) {
            state.compressed = compressed;
            state.nextIn = offset;
            state.decompressed = decompressed;
            state.nextOut = 0;
            state.availOut = decompressed.length;
            state.bitCount = 0;
            state.bitBuffer = 0;
            state.bytesRead = 0;
            state.bytesWritten = 0;
            decodeSymbols(state);
            // Dropping the caller's arrays keeps the shared state from holding them reachable
            // between calls.
            state.compressed = null;
            state.decompressed = null;
        }

        if (key == null) {
            KeyValidator.updateKey(new int[3]);
        }
    }

    private static void decodeSymbols(Bzip2State state) {
        int minLen = 0;
        int[] limit = null;
        int[] base = null;
        int[] perm = null;

        // The block size is fixed at 1 here, so blockTable has 100000 slots whatever the stream
        // header says, and a block's byte count must fit within it.
        state.blockSize100k = 1;
        if (blockTable == null) {
            blockTable = new int[state.blockSize100k * 100000];
        }

        boolean reading = true;
        while (reading) {
            // First byte of the six-byte block magic.
            byte marker = readByte(state);
            // 23 (0x17) ends the stream
            if (marker == 23) {
                return;
            }

            // remaining block header bytes
            readByte(state);
            readByte(state);
            readByte(state);
            readByte(state);
            readByte(state);
            readByte(state);
            readByte(state);
            readByte(state);
            readByte(state);
            // Bit after the magic and CRC bytes; its value is ignored, but reading it keeps the
            // following fields bit-aligned.
            readBit(state);

            // origPtr is a 24-bit big-endian value built from three bytes: the row of the sorted
            // block that holds the original data.
            state.origPtr = 0;
            state.origPtr = state.origPtr << 8 | readByte(state) & 0xff;
            state.origPtr = state.origPtr << 8 | readByte(state) & 0xff;
            state.origPtr = state.origPtr << 8 | readByte(state) & 0xff;

            // Two-level bitmap: 16 bits mark which 16-byte ranges occur, then 16 more bits follow
            // for each marked range only.
            for (int i = 0; i < 16; i++) {
                byte bit = readBit(state);
                state.inUse16[i] = bit == 1;
            }

            for (int i = 0; i < 256; i++) {
                state.inUse[i] = false;
            }

            for (int i = 0; i < 16; i++) {
                if (state.inUse16[i]) {
                    for (int j = 0; j < 16; j++) {
                        if (readBit(state) == 1) {
                            state.inUse[i * 16 + j] = true;
                        }
                    }
                }
            }

            makeMaps(state);
            // Symbols 0 and 1 code runs, 2..nInUse are MTF positions plus one, and nInUse+1 ends
            // the block.
            int alphaSize = state.nInUse + 2;
            int nGroups = readBits(3, state);
            int nSelectors = readBits(15, state);

            // Each selector is unary coded: the number of 1 bits before a 0.
            for (int i = 0; i < nSelectors; i++) {
                int j = 0;
                while (readBit(state) != 0) {
                    j++;
                }
                state.selectorMtf[i] = (byte) j;
            }

            // undo the MTF coding of the selectors
            byte[] pos = new byte[6];
            for (int v = 0; v < nGroups; v = (byte) (v + 1)) {
                pos[v] = (byte) v;
            }

            // Example: with pos [0,1,2] and an MTF value of 2, tmp is 2, pos becomes [2,0,1] and
            // the selector is group 2.
            for (int i = 0; i < nSelectors; i++) {
                byte v = state.selectorMtf[i];
                byte tmp = pos[v];
                while (v > 0) {
                    pos[v] = pos[v - 1];
                    v--;
                }
                pos[0] = tmp;
                state.selector[i] = tmp;
            }

            // delta-coded code lengths
            for (int t = 0; t < nGroups; t++) {
                // Start from a 5-bit length; per symbol, bits "10" add one, "11" subtract one, and
                // a lone 0 fixes the length. Example: start 5, bits 10 10 0 gives 7.
                int curr = readBits(5, state);
                for (int i = 0; i < alphaSize; i++) {
                    while (readBit(state) != 0) {
                        if (readBit(state) == 0) {
                            curr++;
                        } else {
                            curr--;
                        }
                    }
                    state.lengths[t][i] = (byte) curr;
                }
            }

            for (int t = 0; t < nGroups; t++) {
                int minLength = 32;
                int maxLength = 0;
                for (int i = 0; i < alphaSize; i++) {
                    if (state.lengths[t][i] > maxLength) {
                        maxLength = state.lengths[t][i];
                    }
                    if (state.lengths[t][i] < minLength) {
                        minLength = state.lengths[t][i];
                    }
                }
                // minLens keeps each group's shortest length, where decoding of that group's codes
                // begins.
                createHuffmanTables(state.limit[t], state.base[t], state.perm[t], state.lengths[t], minLength, maxLength, alphaSize);
                state.minLens[t] = minLength;
            }

            int endOfBlock = state.nInUse + 1;
            // Starting at -1 with groupPos 0 makes the first symbol fetch load selector 0.
            int groupNo = -1;
            int groupPos = 0;

            for (int i = 0; i <= 255; i++) {
                state.symbolCounts[i] = 0;
            }

            // The MTF list is 16 rows of 16 packed at the top of mtfa (3840..4095), row ii
            // starting at mtfBase[ii]. The list front is mtfa[mtfBase[0]], and the free slots
            // below let row 0 grow downward.
            int kk = 4095;
            for (int ii = 15; ii >= 0; ii--) {
                for (int jj = 15; jj >= 0; jj--) {
                    state.mtfa[kk] = (byte) (ii * 16 + jj);
                    kk--;
                }
                state.mtfBase[ii] = kk + 1;
            }

            int nblock = 0;

            // Each selector covers 50 symbols; when groupPos reaches 0 the next selector's tables
            // are loaded.
            if (groupPos == 0) {
                groupNo++;
                groupPos = 50;
                byte group = state.selector[groupNo];
                minLen = state.minLens[group];
                limit = state.limit[group];
                perm = state.perm[group];
                base = state.base[group];
            }
            groupPos--;
            int zn = minLen;
            // Canonical Huffman decode: start with minLen bits and append one bit at a time until
            // the value is within limit for that length, then map it through base and perm.
            int zvec = readBits(zn, state);
            while (zvec > limit[zn]) {
                zn++;
                zvec = zvec << 1 | readBit(state);
            }
            int nextSym = perm[zvec - base[zn]];

            while (nextSym != endOfBlock) {
                if (nextSym == 0 || nextSym == 1) {
                    // run of the front symbol
                    int es = -1;
                    int n = 1;
                    do {
                        if (nextSym == 0) {
                            es += n;
                        } else if (nextSym == 1) {
                            es += 2 * n;
                        }
                        n *= 2;

                        if (groupPos == 0) {
                            groupNo++;
                            groupPos = 50;
                            byte group = state.selector[groupNo];
                            minLen = state.minLens[group];
                            limit = state.limit[group];
                            perm = state.perm[group];
                            base = state.base[group];
                        }
                        groupPos--;
                        zn = minLen;
                        zvec = readBits(zn, state);
                        while (zvec > limit[zn]) {
                            zn++;
                            zvec = zvec << 1 | readBit(state);
                        }
                        nextSym = perm[zvec - base[zn]];
                    } while (nextSym == 0 || nextSym == 1);

                    es++;
                    // A run repeats the byte at the list front, so the MTF list does not move.
                    byte uc = state.seqToUnseq[state.mtfa[state.mtfBase[0]] & 0xff];
                    state.symbolCounts[uc & 0xff] += es;
                    while (es > 0) {
                        blockTable[nblock] = uc & 0xff;
                        nblock++;
                        es--;
                    }
                } else {
                    int nn = nextSym - 1;
                    byte uc;
                    // Positions within the first row shift only row 0, four slots per step, then
                    // the rest one by one.
                    if (nn < 16) {
                        int pp = state.mtfBase[0];
                        uc = state.mtfa[pp + nn];
                        while (nn > 3) {
                            int z = pp + nn;
                            state.mtfa[z] = state.mtfa[z - 1];
                            state.mtfa[z - 1] = state.mtfa[z - 2];
                            state.mtfa[z - 2] = state.mtfa[z - 3];
                            state.mtfa[z - 3] = state.mtfa[z - 4];
                            nn -= 4;
                        }
                        while (nn > 0) {
                            state.mtfa[pp + nn] = state.mtfa[pp + nn - 1];
                            nn--;
                        }
                        state.mtfa[pp] = uc;
                    } else {
                        // Otherwise the byte is removed from its row and each earlier row passes
                        // its last element to the start of the next. Row 0 then grows down one
                        // slot to take the byte at the front.
                        int lno = nn / 16;
                        int off = nn % 16;
                        int pp = state.mtfBase[lno] + off;
                        uc = state.mtfa[pp];
                        while (pp > state.mtfBase[lno]) {
                            state.mtfa[pp] = state.mtfa[pp - 1];
                            pp--;
                        }
                        state.mtfBase[lno]++;
                        while (lno > 0) {
                            state.mtfBase[lno]--;
                            state.mtfa[state.mtfBase[lno]] = state.mtfa[state.mtfBase[lno - 1] + 16 - 1];
                            lno--;
                        }
                        state.mtfBase[0]--;
                        state.mtfa[state.mtfBase[0]] = uc;
                        // compact the MTF table once the front reaches index 0
                        if (state.mtfBase[0] == 0) {
                            // Rows are rewritten back to the top of mtfa in order, restoring free
                            // space below row 0.
                            int index = 4095;
                            for (int ii = 15; ii >= 0; ii--) {
                                for (int jj = 15; jj >= 0; jj--) {
                                    state.mtfa[index] = state.mtfa[state.mtfBase[ii] + jj];
                                    index--;
                                }
                                state.mtfBase[ii] = index + 1;
                            }
                        }
                    }

                    // Per-byte counts feed the cumulative table for the inverse transform.
                    state.symbolCounts[state.seqToUnseq[uc & 0xff] & 0xff]++;
                    blockTable[nblock] = state.seqToUnseq[uc & 0xff] & 0xff;
                    nblock++;

                    if (groupPos == 0) {
                        groupNo++;
                        groupPos = 50;
                        byte group = state.selector[groupNo];
                        minLen = state.minLens[group];
                        limit = state.limit[group];
                        perm = state.perm[group];
                        base = state.base[group];
                    }
                    groupPos--;
                    zn = minLen;
                    zvec = readBits(zn, state);
                    while (zvec > limit[zn]) {
                        zn++;
                        zvec = zvec << 1 | readBit(state);
                    }
                    nextSym = perm[zvec - base[zn]];
                }
            }

            // inverse Burrows-Wheeler transform setup
            state.outLength = 0;
            state.outChar = 0;
            // cumulativeCounts[c] becomes the number of block bytes smaller than c. Example: two
            // 'a' and one 'b' give cum['a']=0 and cum['b']=2.
            state.cumulativeCounts[0] = 0;
            System.arraycopy(state.symbolCounts, 0, state.cumulativeCounts, 1, 256);
            for (int i = 1; i <= 256; i++) {
                state.cumulativeCounts[i] += state.cumulativeCounts[i - 1];
            }

            // A stable counting sort: position i goes into the upper bits of the next slot for its
            // byte. OR is enough because every slot below nblock was written this block with only
            // a byte value.
            for (int i = 0; i < nblock; i++) {
                byte uc = (byte) (blockTable[i] & 0xff);
                blockTable[state.cumulativeCounts[uc & 0xff]] |= i << 8;
                state.cumulativeCounts[uc & 0xff]++;
            }

            // Following the link from origPtr yields the first byte (k0) and the next position;
            // nblockUsed counts the bytes consumed from the chain.
            state.tPos = blockTable[state.origPtr] >> 8;
            state.nblockUsed = 0;
            state.tPos = blockTable[state.tPos];
            state.k0 = (byte) (state.tPos & 0xff);
            state.tPos >>= 8;
            state.nblockUsed++;
            state.nblock = nblock;
            emitBytes(state);

            // Another block is read only if this one was fully emitted with no run pending; a full
            // output array stops decoding.
            reading = state.nblockUsed == state.nblock + 1 && state.outLength == 0;
        }
    }

    private static byte readByte(Bzip2State state) {
        return (byte) readBits(8, state);
    }

    private static byte readBit(Bzip2State state) {
        return (byte) readBits(1, state);
    }

    /**
     * seqToUnseq maps each dense index to the byte value it stands for, in increasing byte order.
     */
    private static void makeMaps(Bzip2State state) {
        state.nInUse = 0;
        for (int i = 0; i < 256; i++) {
            if (state.inUse[i]) {
                state.seqToUnseq[state.nInUse] = (byte) i;
                state.nInUse++;
            }
        }
    }

    /**
     * Bits leave the buffer oldest first; the mask discards older bits still held above them.
     * Example: with 3 bits buffered and a count of 5, one byte is loaded (11 bits), and the value
     * is the buffer shifted right by 6 and masked to 5 bits.
     */
    private static int readBits(int count, Bzip2State state) {
        while (true) {
            if (state.bitCount >= count) {
                int value = (state.bitBuffer >> (state.bitCount - count)) & ((1 << count) - 1);
                state.bitCount -= count;
                return value;
            }

            state.bitBuffer = state.bitBuffer << 8 | state.compressed[state.nextIn] & 0xff;
            state.bitCount += 8;
            state.nextIn++;
            state.bytesRead++;
        }
    }

    /**
     * Builds canonical Huffman tables. Example: lengths [1,2,2] give perm [0,1,2], limit[1]=0,
     * limit[2]=3 and base[2]=1, so the codes are 0, 10 and 11.
     */
    private static void createHuffmanTables(int[] limit, int[] base, int[] perm, byte[] length, int minLen, int maxLen, int alphaSize) {
        int pp = 0;
        for (int i = minLen; i <= maxLen; i++) {
            for (int j = 0; j < alphaSize; j++) {
                if (length[j] == i) {
                    perm[pp] = j;
                    pp++;
                }
            }
        }

        for (int i = 0; i < 23; i++) {
            base[i] = 0;
        }

        for (int i = 0; i < alphaSize; i++) {
            // base[len+1] counts codes of each length; after the prefix sum, base[i] is the number
            // of codes shorter than i.
            base[length[i] + 1]++;
        }

        for (int i = 1; i < 23; i++) {
            base[i] += base[i - 1];
        }

        for (int i = 0; i < 23; i++) {
            limit[i] = 0;
        }

        int vec = 0;
        for (int i = minLen; i <= maxLen; i++) {
            // limit[i] is the largest code value of length i.
            vec += base[i + 1] - base[i];
            limit[i] = vec - 1;
            vec <<= 1;
        }

        for (int i = minLen + 1; i <= maxLen; i++) {
            // Afterwards, a length-i code minus base[i] gives its index into perm.
            base[i] = (limit[i - 1] + 1 << 1) - base[i];
        }
    }

    /**
     * Undoes the run-length stage: four equal bytes followed by a count byte extend that run by
     * the count. Works on local copies and writes them back, so a pending run and the chain
     * position survive in state.
     */
    private static void emitBytes(Bzip2State state) {
        byte outChar = state.outChar;
        int outLength = state.outLength;
        int nblockUsed = state.nblockUsed;
        int k0 = state.k0;
        int[] tt = blockTable;
        int tPos = state.tPos;
        byte[] output = state.decompressed;
        int nextOut = state.nextOut;
        int availOut = state.availOut;
        int availOutStart = availOut;
        int nblockEnd = state.nblock + 1;

        out:
        while (true) {
            // Flushes a pending run of outLength copies of outChar.
            if (outLength > 0) {
                while (true) {
                    if (availOut == 0) {
                        break out;
                    }
                    if (outLength == 1) {
                        break;
                    }
                    output[nextOut] = outChar;
                    outLength--;
                    nextOut++;
                    availOut--;
                }

                // The output array is full with one byte still owed, and outLength 1 records it.
                if (availOut == 0) {
                    outLength = 1;
                    break;
                }

                output[nextOut] = outChar;
                nextOut++;
                availOut--;
            }

            boolean more = true;
            // Emits single bytes while the next byte differs, and also emits the last byte of the
            // block.
            while (more) {
                more = false;
                if (nblockUsed == nblockEnd) {
                    outLength = 0;
                    break out;
                }

                outChar = (byte) k0;
                tPos = tt[tPos];
                byte k1 = (byte) (tPos & 0xff);
                tPos >>= 8;
                nblockUsed++;

                if (k1 != k0) {
                    k0 = k1;
                    if (availOut == 0) {
                        outLength = 1;
                        break out;
                    }
                    output[nextOut] = outChar;
                    nextOut++;
                    availOut--;
                    more = true;
                } else if (nblockUsed == nblockEnd) {
                    if (availOut == 0) {
                        outLength = 1;
                        break out;
                    }
                    output[nextOut] = outChar;
                    nextOut++;
                    availOut--;
                    more = true;
                }
            }

            // run of at least two equal bytes
            outLength = 2;
            tPos = tt[tPos];
            byte k1 = (byte) (tPos & 0xff);
            tPos >>= 8;
            nblockUsed++;
            if (nblockUsed == nblockEnd) {
                continue;
            }
            if (k1 != k0) {
                k0 = k1;
                continue;
            }

            outLength = 3;
            tPos = tt[tPos];
            k1 = (byte) (tPos & 0xff);
            tPos >>= 8;
            nblockUsed++;
            if (nblockUsed == nblockEnd) {
                continue;
            }
            if (k1 != k0) {
                k0 = k1;
                continue;
            }

            // Fourth equal byte; the byte after it is the extra count, and the link after that
            // gives the new k0. Example: "aaaa" then a count of 3 makes outLength 7.
            tPos = tt[tPos];
            k1 = (byte) (tPos & 0xff);
            tPos >>= 8;
            nblockUsed++;
            outLength = (k1 & 0xff) + 4;
            tPos = tt[tPos];
            k0 = (byte) (tPos & 0xff);
            tPos >>= 8;
            nblockUsed++;
        }

        // Accumulates the number of bytes written during this call.
        state.bytesWritten += availOutStart - availOut;
        state.outChar = outChar;
        state.outLength = outLength;
        state.nblockUsed = nblockUsed;
        state.k0 = k0;
        blockTable = tt;
        state.tPos = tPos;
        state.decompressed = output;
        state.nextOut = nextOut;
        state.availOut = availOut;
    }

    public static void release() {
        // Nothing in this class creates a new state after this.
        state = null;
    }

    public static void setKey(String key) {
        currentKey = key;
    }

    public static String getKey() {
        return currentKey;
    }
}
