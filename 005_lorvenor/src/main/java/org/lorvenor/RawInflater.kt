package org.lorvenor

import java.nio.ByteBuffer
import java.util.zip.DataFormatException
import java.util.zip.Inflater

class RawInflater {

    private val inflater: Inflater = Inflater(true)

    fun inflateInto(buffer: ByteBuffer, bytes: ByteArray) {
        val array = buffer.array()
        // Skips 10 leading bytes after the position and leaves out the trailing headerSize bytes
        inflater.setInput(array, 10 + buffer.position(), array.size - (buffer.position() + headerSize + 10))
        inflater.inflate(bytes)
        val inflated = inflater.totalOut
        inflater.reset()
        if (inflated < bytes.size) throw DataFormatException("inflated $inflated of ${bytes.size} bytes")
    }

    companion object {
        const val headerSize = 8
    }

}

/** The gzip body inflater, as PayloadDecoder names it. */
typealias BufferInflater = RawInflater

fun RawInflater.inflate(buffer: ByteBuffer, bytes: ByteArray) = inflateInto(buffer, bytes)
