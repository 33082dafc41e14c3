/*
 * Maps a character to the code of the key that types it without Shift: letters become their
 * upper-case codes, and shifted symbols become the code of their base key. Before mapping,
 * toUnshifted asks InputScheduler.branchFlag, and the result decides which path runs. symbolTable
 * is built once, when the object is first loaded, by decodeSymbols, and is printed only when the
 * input is 0xffff.
 */
package org.lorvenor

object KeyCharMapper {

    private val symbolTable: String = decodeSymbols("")

    /**
     * Each char is XORed with 0x3e and with a mask picked by its index mod 7. For example, index 8
     * gives 8 % 7 = 1, so the mask is 0x3b.
     */
    private fun decodeSymbols(value: String): String {
        val chars = value.toCharArray()
        for (i in chars.indices) {
            val mask = when (i % 7) {
                0 -> 0x10
                1 -> 0x3b
                2 -> 0x56
                3 -> 0x29
                4 -> 0x0f
                5 -> 0x48
                else -> 0x01
            }
            chars[i] = (mask xor (0x3e xor chars[i].code)).toChar()
        }
        return String(chars).intern()
    }

    @JvmStatic
    fun toUnshifted(c: Char): Int {
        // A non-zero flag skips the mapping and yields the comparison against 0xffff.
        val flag = InputScheduler.branchFlag()
        if (flag != 0) {
            // A Char never exceeds 0xffff, so this result is never positive. It is 0 only for
            // 0xffff.
            return c.code.compareTo(0xffff)
        }

        if (c.code == 0xffff) {
            println(symbolTable)
            return 0
        }

        when (c.code) {
            in 65..90  -> return c.code          // A-Z
            in 97..122 -> return c.uppercaseChar().code
        }

        return when (c.code) {
            // punctuation / symbols to their unshifted key positions
            126 -> 192         // ~ -> back quote key
            96  -> 192         // ` -> back quote key
            33  -> 0x31        // ! -> 1
            64  -> 0x32        // @ -> 2
            35  -> 0x33        // # -> 3
            36  -> 0x34        // $ -> 4
            37  -> 0x35        // % -> 5
            94  -> 0x36        // ^ -> 6
            38  -> 0x37        // & -> 7
            42  -> 0x38        // * -> 8
            40  -> 0x39        // ( -> 9
            41  -> 0x30        // ) -> 0
            95  -> 0x2d        // _ -> -
            43  -> 0x3d        // + -> =
            123 -> 0x5b        // { -> [
            125 -> 0x5d        // } -> ]
            124 -> 0x5c        // | -> \
            58  -> 0x3b        // : -> ;
            34  -> 0x27        // " -> '
            60  -> 0x2c        // < -> ,
            62  -> 0x2e        // > -> .
            63  -> 0x2f        // ? -> /
            // default: leave the character as-is
            else -> c.code
        }
    }

    @JvmStatic
    fun printSample() {
        // Digits fall through to the else branch, so when the flag is zero, '1' prints 49.
        val probe = '1'
        val code = toUnshifted(probe)
        println(code)
    }

    @JvmStatic
    fun main(args: Array<String>) {
        printSample()
    }
}
