/*
 * Inlines constant values into static field reads across a class pool. test stores the pool, then
 * collectBindings scans every method's PUTSTATIC instructions. In methods whose name equals one
 * decoded string, it records the constant pushed by a directly preceding LDC. Writes in all other
 * methods mark fields in matched. populate then swaps eligible GETSTATIC instructions for LinkTag
 * constants. The three field sets are shared state, rebuilt on each test call, and the companion's
 * decode supplies the method name, descriptor and log text.
 */
package org.lorvenor

import java.lang.reflect.Modifier
import org.PoolField
import org.lorvenor.FieldInsn
import org.LinkTag

class BindingResolver : Predicate {

    /**
     * Fields that received conflicting constants; any later constant for them is ignored until the
     * next scan.
     */
    private val visited = hashSetOf<PoolField>()
    /**
     * Fields written outside the matching methods, which makes them ineligible for the non-final
     * branch of populate.
     */
    private val matched = hashSetOf<PoolField>()
    /**
     * Field to constant map, holding at most one value per field.
     */
    private val resolved = hashMapOf<PoolField, Any>()

    /**
     * Set by test before any scan; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var pool : ClassPool


    /**
     * Looks up the instruction's owner class in the pool and returns its first field with the same
     * name and descriptor, or null when the owner is absent, has no field infos, or has no such
     * field; classes being null throws.
     */
    private fun findMatch(insn: FieldInsn) : PoolField? {
        val cls = pool.classes!![insn.owner] ?: return null
        val infos = cls.infos ?: return null

        for(field in infos) {
            if(field.name == insn.name && field.desc == insn.desc) {
               return field
            }
        }

        return null
    }

    /**
     * Collects the fields written by PUTSTATIC. In methods whose name matches,
     * a constant loaded by LDC right before the PUTSTATIC is recorded for the
     * field; a field that gets more than one such constant is dropped for good.
     * In all other methods the written fields are remembered in [matched].
     * */
    private fun collectBindings() {
        // Clearing first keeps results from an earlier test call from leaking into this scan.
        matched.clear()
        resolved.clear()
        visited.clear()

        for(cls in pool) {
            for(method in cls.methods) {
                // Computed once per method, so every PUTSTATIC in the method takes the same
                // branch.
                val nameMatches = method.name == decode(-16257, -23500)
                val ins = method.instructions.listIterator()

                with(ins) {
                    while(hasNext()) {
                        val insn = next()

                        if(insn.opcode() != PUTSTATIC) {
                            continue
                        }

                        val fieldInsn = insn as FieldInsn

                        if(!nameMatches) {
                            val field = findMatch(fieldInsn) ?: continue
                            matched += field
                            continue
                        }

                        // Only an LDC immediately before the store counts; a value computed by
                        // other instructions leaves the field unrecorded.
                        val prev = fieldInsn.previous()
                        if(prev == null || prev.opcode() != LDC) {
                            continue
                        }

                        val field = findMatch(fieldInsn) ?: continue
                        if(visited.contains(field)) {
                            continue
                        }

                        // put returns the previous value, so a second constant for the same field
                        // removes it and marks it visited, even if both constants are equal.
                        if(resolved.put(field, (prev as LinkTag).value) != null) {
                            resolved.remove(field)
                            visited += field
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces GETSTATIC reads of fields with a known constant by that constant
     * and returns the number of replaced instructions.
     * */
    private fun populate() : Int {
        var i = 0

        for(cls in pool) {
            for(method in cls.methods) {
                // Replacements are gathered first and applied after the scan, so the instruction
                // list is not modified while its filtered snapshot is walked; the linked map keeps
                // instruction order.
                val map = linkedMapOf<FieldInsn, Any?>()
                val list = method.instructions
                val insns = list.filterIsInstance<FieldInsn>().filter { it.opcode() == GETSTATIC }

                for(insn in insns) {
                    val field = findMatch(insn) ?: continue

                    val isFinal = Modifier.isFinal(field.access)
                    // Non-final fields qualify only with this exact descriptor and only if no
                    // other method stores to them.
                    val isUnmatched = field.desc == decode(-16258, -25700) && !matched.contains(field)

                    if ((isFinal || isUnmatched)) {
                        // the field's own constant wins over the recorded one
                        val value = field.extra ?: resolved[field] ?: continue
                        map[insn] = value
                    }
                }

                for((key, value) in map) {
                    method.instructions.put(key, LinkTag(value))
                    i++
                }
            }
        }


        return i
    }
    /**
     * Order matters: pool must be set before collectBindings, and populate reads the sets that
     * collectBindings fills. Returns true only when at least one read was replaced.
     */
    override fun test(classPool: ClassPool) : Boolean {
        pool =  classPool;
        collectBindings()

        val i = populate()
        println(decode(-16264, 14040) + i + decode(-16259, -19120))

        return i > 0
    }


    companion object {
        const val MAX_DEPTH = 8

        private const val LDC = 18
        private const val GETSTATIC = 178
        private const val PUTSTATIC = 179

            private val encodedStrings: Array<String?> = arrayOfNulls(14)

        init {
            // two packed segments of length-prefixed entries; each segment's first length is given here
            val mask = intArrayOf(47, 28, 85, 96, 13, 58, 24)
            var count = 0

            // Each triple is the packed text, its first entry's length and its XOR key; each
            // character j is XORed with key xor mask[j % 7], so j = 8 uses mask[1] = 28.
            for((packed, firstLength, key) in listOf(Triple("", 18, 82), Triple("", 71, 84))) {
                var pos = 0
                var length = firstLength

                if (packed.length > 0)
                while(true) {
                    val cs = packed.substring(pos, pos + length).toCharArray()

                    for(j in cs.indices) {
                        cs[j] = (cs[j].code xor (key xor mask[j % 7])).toChar()
                    }

                    encodedStrings[count++] = String(cs).intern()
                    pos += length

                    if(pos >= packed.length) {
                        break
                    }

                    // After the first entry, each entry's length is stored as the character code
                    // just before it.
                    length = packed[pos].code
                    pos++
                }
            }
        }

        private val decodedStrings: Array<String?> = arrayOfNulls(14)
        private fun decode(id: Int, seed: Int): String {
            // The id is XORed with -16258 and kept to 16 bits, so id -16258 maps to slot 0 and
            // -16257 to slot 1.
            var slot = id xor -16258 and 0x0000ffff
            // A slot with no packed entry decodes to an empty string.
            if (encodedStrings[slot] == null) return ""

            // Each slot is decoded at most once and then served from decodedStrings.
            if((decodedStrings[slot]) == null) {
                val cs: CharArray = encodedStrings.get(slot)!!.toCharArray()
                // The offset is taken from decodeTable by the low byte of the first character.
                val offset: Int = if(((cs[0].code and 0x0ff) < decodeTable.size)) decodeTable[cs[0].code and 0x0ff] else 88

                // Both keys are wrapped into 0..255; for seed 0x1234 and offset 0x50, evenKey =
                // 0x34 - 0x50 + 256 = 228 and oddKey = 0x12 - 0x50 + 256 = 194.
                var evenKey = ((seed and 0x000000ff) - offset).let { if(it < 0) it + 256 else it }
                var oddKey = (((seed and 0x0000ffff) ushr 8) - offset).let { if(it < 0) it + 256 else it }

                for(pos in cs.indices) {
                    val parity = pos % 2

                    val c = cs[pos]

                    // Even and odd positions use separate keys, and each key is rotated by 3 bits
                    // and mixed with the character just decoded, so positions must be processed in
                    // order.
                    if(parity == 0) {
                        cs[pos] = (c.code xor evenKey).toChar()
                        evenKey = ((evenKey ushr 3) or (evenKey shl 5)) xor cs[pos].code and 0x000000ff

                    } else {
                        cs[pos] = (c.code xor oddKey).toChar()
                        oddKey = ((oddKey ushr 3) or (oddKey shl 5)) xor cs[pos].code and 0x000000ff

                    }

                }

                decodedStrings.set(slot, java.lang.String(cs).intern())
            }

            return decodedStrings.get(slot)!!

        }

        private val decodeTable = intArrayOf(
            87, 216, 39, 212, 251, 244, 132, 53, 254, 8, 200, 61, 128, 235, 129, 94, 157, 4, 166, 215, 154, 73, 203, 51, 49, 76, 102,
            75, 23, 89, 148, 193, 150, 134, 183, 103, 250, 182, 80, 30, 224, 237, 65, 120, 220, 156, 6, 162, 137, 124, 145, 25, 77, 140, 108,
            48, 136, 59, 178, 175, 17, 35, 214, 71, 144, 192, 84, 107, 230, 172, 240, 10, 37, 83, 106, 177, 36, 32, 160, 34, 138, 202, 21,
            204, 234, 163, 38, 184, 196, 151, 167, 143, 114, 139, 165, 44, 29, 57, 211, 147, 170, 99, 208, 189, 149, 43, 74, 252, 96, 20, 173,
            42, 18, 95, 242, 131, 86, 56, 155, 194, 2, 19, 68, 111, 161, 243, 93, 168, 229, 206, 245, 141, 54, 58, 98, 5, 176, 164, 119, 133, 27,
            11, 253, 81, 0, 33, 22, 231, 199, 185, 171, 248, 122, 109, 97, 90, 82, 50, 66, 85, 64, 15, 7, 241, 225, 123, 152, 121, 195, 9, 238,
            217, 228, 63, 26, 101, 92, 186, 1, 210, 146, 181, 46, 79, 142, 222, 213, 3, 40, 135, 207, 113, 219, 116, 221, 47, 179, 117, 159, 198,
            70, 105, 205, 115, 226, 45, 24, 41, 197, 16, 60, 126, 249, 130, 223, 91, 190, 247, 209, 227, 12, 112, 28, 52, 180, 31, 67, 110, 72,
            218, 188, 246, 13, 255, 239, 127, 14, 100, 158, 69, 233, 104, 118, 174, 191, 78, 187, 201, 169, 125, 153, 62, 236, 232, 55
        )

    }


}
