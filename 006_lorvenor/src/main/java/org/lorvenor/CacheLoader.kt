/*
 * Reads file bytes out of an on-disk cache laid out as indexes of groups, where each group's size
 * and sector come from a per-index record file and its bytes come from a shared data file. A group
 * is located through getGroup, read and decoded by loadGroup, and paired with its index's
 * reference table entry. Decoded groups, record entries and reference tables are memoized in maps
 * keyed by index id and group id. Both public readers are synchronized and drop the open file
 * handles on IOException, so the next call reopens them through openFiles.
 */
package org.lorvenor

import java.io.File
import java.io.IOException
import java.util.LinkedHashMap
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

class CacheLoader {
    /**
     * Decoded groups by index id, then group id; getGroup answers from here before touching disk,
     * and loadGroup adds each group it builds.
     */
    private val fileCache: MutableMap<Int, MutableMap<Int, CacheGroup>> =
        ConcurrentHashMap()
    /**
     * Reference tables by index id, loaded on first use by loadReferenceTable and kept for the
     * loader's lifetime.
     */
    private val indexCache: MutableMap<Int, ReferenceTable> = ConcurrentHashMap()
    /**
     * Size and sector records per index and group, kept so a group's record file is opened only
     * the first time that group is loaded.
     */
    private val indexEntries: MutableMap<Int, MutableMap<Int, CacheEntry>> =
        ConcurrentHashMap()
    /**
     * A null handle means closed; openFiles creates it again and closeFiles sets both back to
     * null.
     */
    private var dataFile: DataFileReader? = null
    private var indexFile: RecordFile? = null

    @Synchronized
    fun readFile(indexId: Int, groupId: Int, fileId: Int): ByteArray {
        // Up to three attempts, reopening the cache files after each failure
        var attempt = 1
        while (true) {
            try {
                val group = getGroup(indexId, groupId)
                // A file id absent from the group raises IOException carrying the three ids, so it
                // takes the same retry path as a read failure.
                return (group.getFile(fileId)
                    ?: throw IOException(decodeString(29887, 14101) + fileId + decodeString(
                        29883, -17900
                    ) + groupId + decodeString(
                        29886, -14575
                    ) + indexId)).getData()!!
            } catch (e: IOException) {
                closeFiles()
                // Backoff grows per attempt: 100 ms, then 200 ms, then 300 ms before the third
                // failure is rethrown, so a call that fails three times waits 600 ms in total.
                Thread.sleep(100L * attempt)
                if (attempt == 3) {
                    throw e
                }
                attempt++
            }
        }
    }

    /**
     * Returns every file of the group with its data, in the order getFiles yields them; unlike
     * readFile there is no retry, only the handle reset before rethrowing.
     */
    @Synchronized
    fun readGroup(indexId: Int, groupId: Int): MutableMap<Int, ByteArray> {
        try {
            // The stats value is read before the group loads and recorded as that value plus one
            // after the copy succeeds.
            var count = CacheStats.attempts()
            val group = getGroup(indexId, groupId)
            val files = group.getFiles()
            val map: MutableMap<Int, ByteArray> = LinkedHashMap(files.size)
            for ((key, value) in files) {
                map[key] = value!!.getData()!!
            }
            // Stats are recorded only when ClientContext.lookupStrings is set.
            if (ClientContext.lookupStrings != null) {
                CacheStats.record(++count)
            }
            return map
        } catch (e: IOException) {
            closeFiles()
            throw e
        }
    }

    /**
     * Closes the record file and drops both references; the data reader is only dereferenced.
     */
    private fun closeFiles() {
        indexFile?.close()
        dataFile = null
        indexFile = null
    }

    /**
     * Lazily creates each reader; getGroup calls this first because loadGroup and
     * loadReferenceTable dereference both handles with !!.
     */
    private fun openFiles() {
        if (dataFile == null) {
            dataFile =
                DataFileReader(File(CachePaths.dataPath))
        }
        if (indexFile == null) {
            indexFile = RecordFile(File(CachePaths.cacheDir + "" + CachePaths.referenceIndex))
        }
    }

    private fun getGroup(indexId: Int, groupId: Int): CacheGroup {
        openFiles()
        // The per-index record file path is cacheDir followed by the decimal index id, so index 3
        // appends "3".
        val index = File(CachePaths.cacheDir + "" + indexId)
        val groups = fileCache.computeIfAbsent(
            indexId
        ) { idx: Int? -> createFileMap() }
        // A memoized group is returned without any disk access.
        var group = groups[groupId]
        if (group != null) {
            return group
        }
        return loadGroup(indexId, groupId, index)
    }

    /**
     * Finds the group's record, the index's reference table and the raw block, decodes the payload
     * and stores the resulting group under its index and group id.
     */
    private fun loadGroup(indexId: Int, groupId: Int, index: File): CacheGroup {
        var entry = indexEntries[indexId]?.get(groupId)

        if (entry == null) {
            // The per-index record file is opened only for this lookup and closed by use even if
            // readRecord fails.
            RecordFile(index).use { rf ->
                entry = rf.readRecord(groupId)!!
                indexEntries.computeIfAbsent(
                    indexId
                ) { idx: Int? -> createHashFileMap() }[groupId] =
                    entry!!
            }
        }

        val defs = indexCache[indexId] ?: loadReferenceTable(indexId)
        // The block is addressed by index id, group id and the record's size and sector.
        val data =
            dataFile!!.readBlock(indexId, groupId, entry!!.getSize(), entry!!.getSector())
        val payload =
            PayloadDecoder.decode(data)
        val group =
            CacheGroup(payload, defs.getEntries()!![groupId]!!)
        fileCache.computeIfAbsent(
            indexId
        ) { idx: Int? -> createGroupMap() }[groupId] = group
        return group
    }

    private fun loadReferenceTable(indexId: Int): ReferenceTable {
        // The table's record is looked up in the shared record file by index id and its block is
        // read as group indexId of CachePaths.referenceIndex.
        val rec = indexFile!!.readRecord(indexId)!!
        val data = dataFile!!.readBlock(
            CachePaths.referenceIndex, indexId, rec.getSize(), rec.getSector()
        )
        val defs = ReferenceTable()
        defs.read(PayloadDecoder.decode(data))
        indexCache[indexId] = defs
        return defs
    }

    companion object {
        /**
         * Sizes decodedStrings; decodeString accepts only table positions 0 through 7.
         */
        const val INDEX_COUNT: Int = 8
        private val encodedStrings: Array<String?>
        private val decodedStrings = arrayOfNulls<String>(INDEX_COUNT)

        // Splits the packed sources into length-prefixed chunks and unmasks each one
        init {
            val strings = arrayOfNulls<String>(8)
            var count = 0
            var source = ""
            var sourceLength = source.length
            // The first chunk is 13 chars long; each later length is read from the char just
            // before that chunk, and the offset++ at the loop top steps past that prefix char.
            var chunkLength = 13
            var offset = -1
            var key = 54
            if (sourceLength > 0)
            while (true) {
                offset++
                strings[count++] = unmaskChunk(source.substring(offset, offset + chunkLength), key)
                offset += chunkLength
                if (offset < sourceLength) {
                    chunkLength = source[offset].code
                } else if (key == 54) {
                    source = ""
                    sourceLength = source.length
                    chunkLength = 8
                    offset = -1
                    key = 57
                } else {
                    break
                }
            }
            encodedStrings = strings
        }

        /**
         * XORs each char with key combined with a mask that repeats every 7 positions; position 8
         * uses mask 108, which under key 54 gives 54 xor 108 = 90. The do-while touches position 0
         * even for an empty chunk.
         */
        private fun unmaskChunk(chunk: String, key: Int): String {
            val cs = chunk.toCharArray()
            var pos = 0
            do {
                val mask = when (pos % 7) {
                    0 -> 81
                    1 -> 108
                    2 -> 13
                    3 -> 57
                    4 -> 111
                    5 -> 13
                    else -> 22
                }
                cs[pos] = (cs[pos].code xor (key xor mask)).toChar()
                pos++
            } while (pos < cs.size)
            return String(cs).intern()
        }

        /**
         * Maps the low byte of an encoded entry's first char to a key; an index outside the table
         * falls back to 157.
         */
        private val KEY_TABLE = intArrayOf(
            19,
            133,
            68,
            70,
            69,
            230,
            6,
            90,
            186,
            213,
            24,
            194,
            169,
            34,
            241,
            27,
            16,
            112,
            97,
            155,
            251,
            101,
            4,
            88,
            107,
            200,
            136,
            45,
            108,
            254,
            22,
            220,
            125,
            163,
            243,
            151,
            48,
            106,
            79,
            71,
            191,
            198,
            253,
            35,
            156,
            52,
            3,
            126,
            138,
            145,
            176,
            165,
            128,
            182,
            73,
            240,
            78,
            87,
            86,
            15,
            226,
            207,
            60,
            111,
            65,
            209,
            41,
            161,
            225,
            20,
            228,
            118,
            76,
            83,
            113,
            185,
            66,
            235,
            212,
            18,
            132,
            224,
            245,
            160,
            81,
            239,
            187,
            82,
            247,
            129,
            122,
            94,
            149,
            116,
            174,
            150,
            84,
            25,
            104,
            227,
            30,
            114,
            80,
            255,
            216,
            183,
            184,
            181,
            49,
            153,
            51,
            141,
            190,
            192,
            28,
            130,
            100,
            37,
            8,
            195,
            171,
            63,
            44,
            13,
            5,
            31,
            135,
            93,
            172,
            39,
            158,
            95,
            109,
            206,
            123,
            131,
            231,
            72,
            53,
            177,
            96,
            62,
            42,
            244,
            74,
            119,
            110,
            77,
            203,
            154,
            143,
            105,
            14,
            91,
            32,
            121,
            204,
            147,
            170,
            117,
            98,
            57,
            120,
            115,
            218,
            148,
            75,
            250,
            146,
            229,
            175,
            38,
            43,
            238,
            197,
            223,
            46,
            21,
            12,
            36,
            168,
            201,
            205,
            23,
            193,
            33,
            217,
            67,
            1,
            64,
            219,
            167,
            208,
            152,
            237,
            17,
            166,
            124,
            26,
            58,
            215,
            142,
            210,
            92,
            85,
            7,
            180,
            249,
            137,
            221,
            236,
            173,
            164,
            47,
            139,
            11,
            50,
            89,
            248,
            102,
            232,
            103,
            144,
            55,
            233,
            134,
            9,
            242,
            140,
            159,
            214,
            189,
            196,
            188,
            10,
            202,
            54,
            2,
            246,
            99,
            0,
            127,
            40,
            222,
            178,
            59,
            179,
            234,
            61,
            29,
            211,
            199,
            162,
            252,
            56
        )

        // Decodes an entry of the string table once and caches the result
        private fun decodeString(
            id: Int, seed: Int
        ): String {
            // Maps the id to a table position, for example 29887 xor 0x74b8 = 7, 29883 gives 3 and
            // 29886 gives 6; a result above 7 is out of range for both arrays.
            val index = (id xor 0x74b8) and 0xffff
            if (decodedStrings[index] == null) {
                // A missing encoded entry yields an empty string that is not cached.
                if (encodedStrings[index] == null) return ""
                val cs = encodedStrings[index]!!.toCharArray()


                var tableKey = (cs[0].code) and 255

                if (tableKey < KEY_TABLE.size) {
                    tableKey = KEY_TABLE[tableKey]
                } else {
                    tableKey = 157
                }

                // Two running keys start from the seed's low and high bytes minus tableKey,
                // wrapped into 0..255; seed -17900 masked to 16 bits is 47636, giving low byte 20
                // and high byte 186.
                val low = seed and 255
                var evenKey = low - tableKey
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = (seed and 65535).ushr(8) - tableKey
                if (oddKey < 0) {
                    oddKey += 256
                }
                var pos = 0
                while (pos < cs.size) {
                    val c = cs[pos]
                    // Even and odd positions use separate keys, and each key is then replaced by
                    // the char just decoded XORed with the key rotated left by five bits within
                    // eight bits, so every output char depends on the earlier chars of the same
                    // parity.
                    if (pos % 2 == 0) {
                        cs[pos] = (c.code xor evenKey).toChar()
                        evenKey = (cs[pos].code xor (evenKey shl 5 or evenKey.ushr(3))) and 255
                    } else {
                        cs[pos] = (c.code xor oddKey).toChar()
                        oddKey = (cs[pos].code xor (oddKey shl 5 or oddKey.ushr(3))) and 255
                    }
                    pos++
                }
                // The cache is keyed only by table position, so later calls return this first
                // result whatever seed they pass.
                decodedStrings[index] = String(cs).intern()
            }
            return decodedStrings[index]!!
        }

        /**
         * Group maps are concurrent, while createHashFileMap builds plain HashMaps for record
         * entries, which are only filled from loadGroup.
         */
        private fun createFileMap(): MutableMap<Int, CacheGroup> {
            return ConcurrentHashMap()
        }

        private fun createGroupMap(): MutableMap<Int, CacheGroup> {
            return ConcurrentHashMap()
        }

        private fun createHashFileMap(): MutableMap<Int, CacheEntry> {
            return HashMap()
        }
    }
}
