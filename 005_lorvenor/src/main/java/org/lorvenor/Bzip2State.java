package org.lorvenor;

/** Bzip2BlockDecoder's working state: Bzip2DecoderState's arrays plus the fields under the names the decoder uses. */
final class Bzip2State extends Bzip2DecoderState {
    byte[] compressed;
    int nextIn;
    byte[] decompressed;
    int nextOut;
    int availOut;
    int bytesRead;
    int bytesWritten;
    int blockSize100k;
    boolean[] inUse = new boolean[256];
    int nInUse;
    byte[] selectorMtf = new byte[18002];
    byte[] selector = new byte[18002];
    int[] symbolCounts = new int[256];
    byte[] mtfa = new byte[4096];
    int[] mtfBase = new int[16];
    byte[] seqToUnseq = new byte[256];
    int outLength;
    byte outChar;
    int tPos;
    int nblockUsed;
    int k0;
    int nblock;
}
