package app.timing

import org.lorvenor.Bzip2BlockDecoder

/** 006's name for the bzip2 block decoder; the decoding is 005's Bzip2BlockDecoder. */
object BlockDecompressor {
    @JvmStatic
    fun decompress(out: ByteArray, src: ByteArray, length: Int, offset: Int) =
        Bzip2BlockDecoder.decodeBlock(out, src, length, offset)
}
