package org.lorvenor

/** How a container's body is packed; the id is the container's first byte. */
enum class CompressionType {
    NONE, BZIP, GZIP;

    companion object {
        @JvmStatic
        fun fromId(id: Int): CompressionType = entries[id]
    }
}
