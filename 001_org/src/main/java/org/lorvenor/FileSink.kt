/*
 * Writes a byte range to a file looked up again on each write call.
 */
package org.lorvenor

import java.io.IOException

import unnamed.FileRoot
import unnamed.Sink

class FileSink(
        val root: FileRoot,
        val name: String,
        val config: FileConfig
) : Sink {
    override fun write(bs: ByteArray?, offset: Int, length: Int) {
        val file = FileLocator.locate(root, name, config)

        try {
            file.outputStream().use {
                // A null bs throws NullPointerException, which the catch below does not handle.
                it.write(bs!!, offset, length)
            }
        } catch (e: IOException) {
            // IO failures are only printed and never reach the caller.
            e.printStackTrace()
        }
    }
}
