/*
 * Holds a decoder's working state as package-private fields, which code in the same package reads
 * and writes directly. The fields cover bit-reading counters, input and output positions and
 * remaining counts, and preallocated byte and int tables. The constructor allocates the tables at
 * fixed sizes and leaves source and destination null and the counters at 0.
 */
package org.lorvenor;

public class Bzip2DecoderState {
   int bufferPosition;
   int bitBuffer;
   int bitCount;
   byte currentByte;
   byte[] outputBuffer;
   byte[] byteCounts;
   byte[] source;
   byte[] destination;
   int blockSize;
   int origPtr;
   byte[] blockData;
   byte[] blockTable;
   boolean[] inUse16;
   boolean[] inUseBytes;
   int[] seqToUnseq;
   byte[][] lengths;
   int nSelectors;
   int groupPosition;
   int inputPosition;
   int inputRemaining;
   int outputPosition;
   int outputRemaining;
   int runLength;
   int blockCount;
   int inUseCount;
   int tablePosition;
   int[] cumulativeCounts;
   int[] mtfValues;
   int[][] perm;
   /**
    * One entry for each row of the six-row limit, base, lengths and perm tables allocated in the
    * constructor.
    */
   int[] minLens = new int[6];
   int[][] limit;
   int[][] base;

   public Bzip2DecoderState() {
      this.nSelectors = 0;
      this.outputBuffer = new byte[4096];
      this.byteCounts = new byte[256];
      this.blockData = new byte[18002];
      this.blockTable = new byte[18002];
      // Has 257 entries, one more than the 256 in byteCounts and inUseBytes, which gives it a slot
      // past the last byte value.
      this.cumulativeCounts = new int[257];
      this.limit = new int[6][258];
      this.inUse16 = new boolean[16];
      this.inUseBytes = new boolean[256];
      this.groupPosition = 0;
      this.seqToUnseq = new int[16];
      this.base = new int[6][258];
      this.lengths = new byte[6][258];
      this.perm = new int[6][258];
      this.mtfValues = new int[256];
   }
}
