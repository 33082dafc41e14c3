package org.lorvenor

class ScriptLoader {

    companion object {
        @JvmField
        var pendingCount: Int = 0

        private val errorPrefix: String = "".toCharArray().decodeXor()

        // Each character is XORed with 25 and a key taken from its position modulo 7.
        private fun CharArray.decodeXor(): String {
            val arr = this
            var i = 0
            if (arr.size > 0)
            do {
                arr[i] = (arr[i].toInt() xor (25 xor when (i % 7) {
                    0 -> 24
                    1 -> 27
                    2 -> 31
                    3 -> 78
                    4 -> 114
                    5 -> 117
                    else -> 26
                })).toChar()
                i++
            } while (i < arr.size)
            return String(arr).intern()
        }
    }

    fun readScript(i: Int, b: ByteArray): Board {
        val ss = StringPool.strings

        val b1 = Board(i)
        val tbpc = ByteReader(b)
        while (true) {
            val i1 = tbpc.readByte()
            if (i1 == 0) {
                break
            }
            readSection(i1, b1, tbpc)
            if (ss == null) {
                break
            }
        }
        if (StringPool.lookupStrings() != null) {
            StringPool.strings = arrayOfNulls(3)
        }
        return b1
    }

    private fun readSection(i: Int, b: Board, tbpc: ByteReader) {
        val ss = StringPool.strings
        if (ss == null) {
            println(errorPrefix + i)
            return
        }
        when (i) {
            3 -> {
                val i2 = tbpc.readByte()
                val bils = arrayOfNulls<Array<Node?>>(i2)
                val os = arrayOfNulls<Array<Any?>>(i2)
                var i3 = tbpc.readUByte()
                while (i3 != 255) {
                    val bils1 = arrayOfNulls<Node>(tbpc.readByte())
                    for (i4 in bils1.indices) {
                        bils1[i4] = Node.fromId(tbpc.readShort())
                    }
                    bils[i3] = bils1
                    os[i3] = StringPool.readValues(tbpc, bils1)
                    i3 = tbpc.readUByte()
                }
                b.cells = bils
                b.slots = os
            }
            4 -> b.count = tbpc.readInt()
            else -> println(errorPrefix + i)
        }
    }
}
