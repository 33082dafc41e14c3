package org.lorvenor

import java.util.function.Function

class DefinitionLoader {

    companion object {
        @JvmField var loadFlag: Int = 0

        private val encodedStrings = arrayOfNulls<String>(3)

        private val decodedStrings = arrayOfNulls<String>(3)


        private val decodeKeys = intArrayOf(
            212,
            185,
            209,
            102,
            78,
            159,
            143,
            205,
            136,
            190,
            74,
            219,
            161,
            138,
            174,
            225,
            66,
            80,
            117,
            227,
            33,
            213,
            139,
            26,
            38,
            42,
            104,
            133,
            5,
            129,
            109,
            142,
            97,
            222,
            182,
            176,
            82,
            116,
            150,
            235,
            164,
            12,
            223,
            111,
            113,
            236,
            37,
            144,
            188,
            165,
            199,
            45,
            59,
            210,
            175,
            64,
            122,
            119,
            251,
            195,
            242,
            152,
            249,
            121,
            43,
            123,
            224,
            214,
            206,
            8,
            245,
            118,
            198,
            202,
            231,
            63,
            56,
            61,
            233,
            39,
            85,
            166,
            229,
            29,
            32,
            247,
            57,
            167,
            179,
            155,
            131,
            141,
            238,
            181,
            11,
            114,
            101,
            68,
            48,
            36,
            173,
            3,
            135,
            15,
            246,
            254,
            197,
            145,
            103,
            110,
            75,
            211,
            1,
            240,
            216,
            126,
            87,
            4,
            99,
            241,
            184,
            158,
            156,
            21,
            7,
            98,
            0,
            191,
            208,
            90,
            217,
            193,
            69,
            18,
            192,
            83,
            162,
            180,
            16,
            226,
            76,
            73,
            94,
            105,
            47,
            95,
            44,
            132,
            237,
            137,
            14,
            160,
            72,
            40,
            250,
            58,
            140,
            147,
            201,
            79,
            62,
            200,
            151,
            232,
            253,
            127,
            107,
            35,
            96,
            49,
            77,
            112,
            215,
            22,
            10,
            163,
            248,
            17,
            70,
            13,
            71,
            54,
            230,
            25,
            169,
            20,
            186,
            187,
            234,
            89,
            92,
            171,
            177,
            168,
            19,
            31,
            115,
            51,
            220,
            2,
            93,
            67,
            130,
            46,
            30,
            204,
            60,
            125,
            9,
            154,
            100,
            218,
            27,
            243,
            84,
            24,
            41,
            221,
            178,
            183,
            207,
            23,
            134,
            91,
            252,
            228,
            189,
            106,
            239,
            146,
            157,
            55,
            194,
            196,
            255,
            52,
            170,
            120,
            108,
            148,
            153,
            149,
            128,
            34,
            50,
            124,
            81,
            86,
            172,
            53,
            244,
            203,
            88,
            6,
            65,
            28
        )

        init {
            // The blob holds length-prefixed chunks (the first one is 20 chars long); each chunk is unmasked with a repeating 7-value XOR pattern
            val blob = ""
            val mask = intArrayOf(6, 80, 54, 20, 34, 22, 4)
            var count = 0
            var start = 0
            var chunkLength = 20
            if (blob.length > 0)
            while (true) {
                val chars = blob.substring(start, start + chunkLength).toCharArray()
                for (pos in chars.indices) {
                    chars[pos] = (chars[pos].code xor (74 xor mask[pos % 7])).toChar()
                }
                encodedStrings[count++] = String(chars).intern()
                start += chunkLength
                if (start >= blob.length) {
                    break
                }
                chunkLength = blob[start].code
                start++
            }
        }


        private fun decodeString(id: Int, key: Int): String {
            val index = (id xor 0x5716) and 0xffff
            if (decodedStrings[index] == null) {
                if (encodedStrings[index] == null) return ""
                val chars: CharArray = encodedStrings[index]!!.toCharArray()
                val seed = decodeKeys[cs0(chars)]
                var evenKey = (key and 0xff) - seed
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((key and 0xffff) ushr 8) - seed
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (pos in chars.indices) {
                    val c = chars[pos]
                    if (pos % 2 == 0) {
                        chars[pos] = (c.code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[pos].code) and 0xff
                    } else {
                        chars[pos] = (c.code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[pos].code) and 0xff
                    }
                }
                decodedStrings[index] = String(chars).intern()
            }
            return decodedStrings[index]!!
        }

        private fun cs0(chars: CharArray): Int = chars[0].code and 0xff
    }

    fun parse(id: Int, data: ByteArray?, function: Function<Int, EntityDefinition?>): EntityDefinition {
        val definition = EntityDefinition(id)
        val reader = ByteReader(data)
        while (true) {
            val opcode = reader.readUnsignedByte()
            if (opcode == 0) {
                break
            }
            decode(opcode, definition, reader)
        }
        // Replace the option lists with mutable copies
        definition.options = definition.options.toMutableList()
        definition.interfaceOptions = definition.interfaceOptions.toMutableList()
        if (definition.stackable) {
            definition.weight = 0
        }
        // Noted items take cost, name and membership from the unnoted item
        if (definition.notedTemplate != -1) {
            val unnoted = function.apply(definition.notedId)
            if (unnoted != null) {
                definition.cost = unnoted.cost
                definition.name = unnoted.name
                definition.stackable = true
                definition.members = unnoted.members
            }
        }
        return definition
    }

    private fun decode(opcode: Int, definition: EntityDefinition, reader: ByteReader) {
        when (opcode) {
            1 -> definition.inventoryModel = reader.readUnsignedShort()
            2 -> definition.name = reader.readString()
            3 -> definition.examine = reader.readString()
            4 -> definition.zoom2d = reader.readUnsignedShort()
            5 -> definition.xan2d = reader.readUnsignedShort()
            6 -> definition.yan2d = reader.readUnsignedShort()
            7 -> {
                definition.xOffset2d = reader.readUnsignedShort()
                // Stored unsigned; convert to a signed 16-bit value
                if (definition.xOffset2d > 32767) {
                    definition.xOffset2d -= 65536
                }
            }
            8 -> {
                definition.yOffset2d = reader.readUnsignedShort()
                if (definition.yOffset2d > 32767) {
                    definition.yOffset2d -= 65536
                }
            }
            9 -> definition.extraText = reader.readString()
            11 -> definition.stackable = true
            12 -> definition.cost = reader.readInt()
            13 -> definition.wearPos1 = reader.readByte()
            14 -> definition.wearPos2 = reader.readByte()
            16 -> definition.members = true
            23 -> {
                definition.maleModel0 = reader.readUnsignedShort()
                definition.maleOffset = reader.readUnsignedByte()
            }
            24 -> definition.maleModel1 = reader.readUnsignedShort()
            25 -> {
                definition.femaleModel0 = reader.readUnsignedShort()
                definition.femaleOffset = reader.readUnsignedByte()
            }
            26 -> definition.femaleModel1 = reader.readUnsignedShort()
            27 -> definition.wearPos3 = reader.readByte()
            in 30 until 35 -> {
                definition.options[opcode - 30] = reader.readString()
                if (definition.options[opcode - 30].equals(decodeString(22295, 6666), ignoreCase = true)) {
                    definition.options[opcode - 30] = null
                }
            }
            in 35 until 40 -> definition.interfaceOptions[opcode - 35] = reader.readString()
            40 -> {
                val count = reader.readUnsignedByte()
                definition.colorFind = ShortArray(count)
                definition.colorReplace = ShortArray(count)
                for (index in 0 until count) {
                    definition.colorFind!![index] = reader.readUnsignedShort().toShort()
                    definition.colorReplace!![index] = reader.readUnsignedShort().toShort()
                }
            }
            41 -> {
                val count = reader.readUnsignedByte()
                definition.textureFind = ShortArray(count)
                definition.textureReplace = ShortArray(count)
                for (index in 0 until count) {
                    definition.textureFind!![index] = reader.readUnsignedShort().toShort()
                    definition.textureReplace!![index] = reader.readUnsignedShort().toShort()
                }
            }
            42 -> definition.shiftClickDropIndex = reader.readByte()
            43 -> {
                val optionIndex = reader.readUnsignedByte()
                if (definition.subops == null) {
                    val subops = arrayOfNulls<Array<String?>>(5)
                    for (index in 0 until 5) {
                        subops[index] = arrayOfNulls(20)
                    }
                    definition.subops = subops
                }
                val valid = optionIndex >= 0 && optionIndex < 5
                if (valid && definition.subops?.get(optionIndex) == null) {
                    definition.subops?.set(optionIndex, arrayOfNulls(20))
                }
                // Sub-option entries are read until an index byte of 0 ends the list
                while (true) {
                    val subIndex = reader.readUnsignedByte() - 1
                    if (subIndex == -1) {
                        return
                    }
                    val text = reader.readString()
                    if (valid && subIndex >= 0 && subIndex < 20) {
                        definition.subops?.get(optionIndex)?.set(subIndex, text)
                    }
                }
            }
            65 -> definition.tradeable = true
            75 -> definition.weight = reader.readShort()
            78 -> definition.maleModel2 = reader.readUnsignedShort()
            79 -> definition.femaleModel2 = reader.readUnsignedShort()
            90 -> definition.maleHeadModel = reader.readUnsignedShort()
            91 -> definition.femaleHeadModel = reader.readUnsignedShort()
            92 -> definition.maleHeadModel2 = reader.readUnsignedShort()
            93 -> definition.femaleHeadModel2 = reader.readUnsignedShort()
            94 -> definition.category = reader.readUnsignedShort()
            95 -> definition.zan2d = reader.readUnsignedShort()
            97 -> definition.notedId = reader.readUnsignedShort()
            98 -> definition.notedTemplate = reader.readUnsignedShort()
            in 100 until 110 -> {
                if (definition.countObj == null) {
                    definition.countObj = IntArray(10)
                    definition.countCo = IntArray(10)
                }
                definition.countObj!![opcode - 100] = reader.readUnsignedShort()
                definition.countCo!![opcode - 100] = reader.readUnsignedShort()
            }
            110 -> definition.resizeX = reader.readUnsignedShort()
            111 -> definition.resizeY = reader.readUnsignedShort()
            112 -> definition.resizeZ = reader.readUnsignedShort()
            113 -> definition.ambient = reader.readByte()
            114 -> definition.contrast = reader.readByte()
            115 -> definition.team = reader.readUnsignedByte()
            139 -> definition.boughtId = reader.readUnsignedShort()
            140 -> definition.boughtTemplateId = reader.readUnsignedShort()
            148 -> definition.placeholderId = reader.readUnsignedShort()
            149 -> definition.placeholderTemplateId = reader.readUnsignedShort()
            249 -> {
                val count = reader.readUnsignedByte()
                definition.params = HashMap<Int, Any>(count)
                for (index in 0 until count) {
                    val isString = reader.readUnsignedByte() == 1
                    val key = reader.readMedium()
                    val value: Any = if (isString) reader.readString() else reader.readInt()
                    definition.params[key] = value
                }
            }
            else -> println(decodeString(22294, 17007) + opcode)
        }
    }
}
