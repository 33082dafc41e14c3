package org.lorvenor

import kotlinx.coroutines.runBlocking
import mapping.ClassNames
import org.lorvenor.script.Script
import org.lorvenor.script.ScriptManifest
import org.lorvenor.script.sdk.script.LorvenorScript
import org.lorvenor.script.sdk.script.LorvenorScriptManifest
import java.io.File
import java.net.URLClassLoader

object ScriptCatalogue {

    private val encodedStrings: Array<String?>
    private val decodedStrings: Array<String?>

    init {
        val table = arrayOfNulls<String>(8)
        var count = 0
        // Two packed sources of length-prefixed segments, each with its own xor key
        for ((source, key) in listOf("" to 77, "" to 49)) {
            var segmentLength = 7
            var offset = -1
            if (source.length > 0)
            while (true) {
                offset++
                val chars = source.substring(offset, offset + segmentLength).toCharArray()
                for (i in chars.indices) {
                    chars[i] = (chars[i].code xor (key xor when (i % 7) {
                        0 -> 75
                        1 -> 104
                        2 -> 113
                        3 -> 102
                        4 -> 107
                        5 -> 27
                        else -> 31
                    })).toChar()
                }
                table[count++] = String(chars).intern()
                offset += segmentLength
                if (offset >= source.length) break
                segmentLength = source[offset].code
            }
        }
        encodedStrings = table
        decodedStrings = arrayOfNulls(8)
    }

    val categories: List<ScriptCategory>
        get() = listOf(ScriptCategory.ALL)

    @JvmField
    var scanCount = 0

    fun fetchScripts(): List<FlaggedItem> {
        val fetcher: HttpRequest = DefaultScriptFetcher()
        val settings = Launcher.getSettings()!!
        
        val version = settings.version
        val baseUrl = decodeString(-1985, 15291)
        val attempts = 3
        
        val result = runBlocking {
            fetcher.fetch(attempts, version, baseUrl)
        }

        return when (result) {
            is Present -> {
                val batch = result.value
                batch.entries.map { entry ->
                    ScriptEntry(entry, entry.name, entry.categories, entry.description)
                }
            }
            is IntStringPair -> {
                emptyList()
            }
        }
    }

    fun scanLocalScripts(): List<FlaggedItem> {
        val settings = Launcher.getSettings()!!
        val scriptPaths = settings.paths
        
        val paths = mutableListOf<java.net.URL>()
        for (path in scriptPaths) {
            paths.add(File(path).toURI().toURL())
        }
        
        val clientDir = ClientPaths.paths.clientDir
        paths.add(clientDir.toURI().toURL())
        
        val loader = URLClassLoader(paths.toTypedArray(), ScriptCatalogue::class.java.classLoader)
        val result = mutableListOf<FlaggedItem>()

        for (scriptFile in clientDir.walkTopDown().filter { isScriptFile(it) }) {
            val className = scriptFile.parentFile.toRelativeString(clientDir)
                .replace("", "").replace("", "") + "" + scriptFile.nameWithoutExtension

            val scriptClass = try {
                loader.loadClass(ClassNames.resolve(className))
            } catch (e: ClassNotFoundException) {
                println(decodeString(-1991, -24154) + scriptFile.nameWithoutExtension)
                continue
            }

            when {
                Script::class.java.isAssignableFrom(scriptClass) -> {

                    val manifest = scriptClass.getAnnotation(ScriptManifest::class.java)
                    val name = manifest?.name ?: scriptClass.simpleName
                    val category = manifest?.category?.let { listOf(it) } ?: listOf()
                    val author = manifest?.authors?.firstOrNull() ?: decodeString(-1990, -9586)
                    val version = manifest?.version?.toString() ?: ""
                    val description = manifest?.description ?: ""

                    result.add(
                        ScriptDescriptor(
                            manifest = manifest,
                            entryClass = scriptClass,
                            classLoader = loader,
                            name = name,
                            category = category,
                            authors = author,
                            version = version,
                            description = description
                        )
                    )
                }
                LorvenorScript::class.java.isAssignableFrom(scriptClass) -> {
                    val manifest = scriptClass.getAnnotation(LorvenorScriptManifest::class.java)
                    val name = manifest?.name ?: scriptClass.simpleName
                    val category = listOf<String>()
                    val author = manifest?.author ?: decodeString(-1988, 30670)
                    val description = manifest?.description ?: ""

                    result.add(
                        LegacyScriptDescriptor(
                            manifest = manifest,
                            entryClass = scriptClass,
                            classLoader = loader,
                            name = name,
                            category = category,
                            authors = author,
                            description = description
                        )
                    )
                }
            }
        }

        return result
    }

    private fun isScriptFile(file: File): Boolean {
        return file.extension == decodeString(-1986, -18410)
    }

    @JvmStatic
    private fun fetchCredentials(str: String): AccountInfo {
        val holder = CredentialsHolder.holder
        val resource = holder.getResource()!!
        
        val obfuscated = (resource as NativeResource).transform(str, ClientPaths.paths.clientName)
        
        if (obfuscated == "") {
            throw RuntimeException(decodeString(-1987, -7479))
        }
        
        return AccountInfo(obfuscated!!, true)
    }

    @JvmStatic
    fun getCredentials(str: String): AccountInfo {
        return fetchCredentials(str)
    }

    /**
     * Decodes and caches one of the packed strings; the first character selects the seed,
     * then even and odd positions are xored with two rolling keys.
     */
    private fun decodeString(key1: Int, key2: Int): String {
        val idx = (key1 xor 0xFFFFF83A.toInt()) and 0xFFFF
        if (encodedStrings[idx] == null) return ""

        if (decodedStrings[idx] == null) {
            val enc = encodedStrings[idx]!!.toCharArray()

            val seed = when (enc[0].code and 0xFF) {
                0 -> 71; 1 -> 122; 2 -> 36; 3 -> 26; 4 -> 62; 5 -> 254; 6 -> 17; 7 -> 204
                8 -> 117; 9 -> 11; 10 -> 15; 11 -> 131; 12 -> 120; 13 -> 28; 14 -> 237; 15 -> 132
                16 -> 161; 17 -> 103; 18 -> 175; 19 -> 248; 20 -> 225; 21 -> 77; 22 -> 30; 23 -> 104
                24 -> 159; 25 -> 250; 26 -> 92; 27 -> 234; 28 -> 198; 29 -> 80; 30 -> 147; 31 -> 6
                32 -> 235; 33 -> 45; 34 -> 20; 35 -> 220; 36 -> 31; 37 -> 19; 38 -> 185; 39 -> 49
                40 -> 127; 41 -> 130; 42 -> 221; 43 -> 249; 44 -> 146; 45 -> 87; 46 -> 208; 47 -> 75
                48 -> 210; 49 -> 167; 50 -> 51; 51 -> 213; 52 -> 216; 53 -> 129; 54 -> 150; 55 -> 215
                56 -> 244; 57 -> 238; 58 -> 246; 59 -> 155; 60 -> 72; 61 -> 239; 62 -> 133; 63 -> 189
                64 -> 203; 65 -> 202; 66 -> 169; 67 -> 98; 68 -> 3; 69 -> 206; 70 -> 170; 71 -> 7
                72 -> 93; 73 -> 114; 74 -> 217; 75 -> 233; 76 -> 100; 77 -> 192; 78 -> 158; 79 -> 10
                80 -> 143; 81 -> 214; 82 -> 46; 83 -> 99; 84 -> 64; 85 -> 113; 86 -> 232; 87 -> 196
                88 -> 102; 89 -> 95; 90 -> 63; 91 -> 172; 92 -> 115; 93 -> 32; 94 -> 140; 95 -> 190
                96 -> 112; 97 -> 176; 98 -> 162; 99 -> 97; 100 -> 157; 101 -> 153; 102 -> 231; 103 -> 37
                104 -> 141; 105 -> 86; 106 -> 101; 107 -> 34; 108 -> 123; 109 -> 125; 110 -> 128; 111 -> 227
                112 -> 136; 113 -> 241; 114 -> 57; 115 -> 16; 116 -> 96; 117 -> 124; 118 -> 218; 119 -> 179
                120 -> 82; 121 -> 187; 122 -> 156; 123 -> 18; 124 -> 12; 125 -> 201; 126 -> 74; 127 -> 83
                128 -> 108; 129 -> 2; 130 -> 183; 131 -> 68; 132 -> 163; 133 -> 252; 134 -> 13; 135 -> 191
                136 -> 135; 137 -> 182; 138 -> 242; 139 -> 253; 140 -> 73; 141 -> 243; 142 -> 8; 143 -> 43
                144 -> 0; 145 -> 9; 146 -> 84; 147 -> 186; 148 -> 47; 149 -> 76; 150 -> 21; 151 -> 223
                152 -> 29; 153 -> 228; 154 -> 27; 155 -> 88; 156 -> 119; 157 -> 211; 158 -> 1; 159 -> 53
                160 -> 222; 161 -> 66; 162 -> 149; 163 -> 4; 164 -> 154; 165 -> 219; 166 -> 118; 167 -> 85
                168 -> 90; 169 -> 69; 170 -> 134; 171 -> 229; 172 -> 79; 173 -> 193; 174 -> 67; 175 -> 50
                176 -> 24; 177 -> 89; 178 -> 245; 179 -> 56; 180 -> 33; 181 -> 22; 182 -> 173; 183 -> 142
                184 -> 59; 185 -> 171; 186 -> 23; 187 -> 106; 188 -> 81; 189 -> 184; 190 -> 58; 191 -> 152
                192 -> 105; 193 -> 42; 194 -> 166; 195 -> 116; 196 -> 230; 197 -> 138; 198 -> 177; 199 -> 78
                200 -> 236; 201 -> 139; 202 -> 48; 203 -> 91; 204 -> 255; 205 -> 39; 206 -> 212; 207 -> 41
                208 -> 54; 209 -> 110; 210 -> 60; 211 -> 251; 212 -> 35; 213 -> 195; 214 -> 178; 215 -> 107
                216 -> 199; 217 -> 188; 218 -> 40; 219 -> 247; 220 -> 144; 221 -> 148; 222 -> 70; 223 -> 160
                224 -> 61; 225 -> 145; 226 -> 181; 227 -> 205; 228 -> 121; 229 -> 111; 230 -> 209; 231 -> 126
                232 -> 137; 233 -> 94; 234 -> 168; 235 -> 44; 236 -> 25; 237 -> 200; 238 -> 240; 239 -> 38
                240 -> 55; 241 -> 197; 242 -> 165; 243 -> 109; 244 -> 65; 245 -> 52; 246 -> 180; 247 -> 5
                248 -> 174; 249 -> 164; 250 -> 151; 251 -> 207; 252 -> 14; 253 -> 194; 254 -> 226
                else -> 224
            }

            var k1 = (key2 and 0xFF) - seed
            if (k1 < 0) k1 += 256
            var k2 = ((key2 and 0xFFFF) ushr 8) - seed
            if (k2 < 0) k2 += 256
            for (i in enc.indices) {
                if (i % 2 == 0) {
                    enc[i] = (enc[i].code xor k1).toChar()
                    k1 = (((k1 ushr 3) or (k1 shl 5)) xor enc[i].code) and 0xFF
                } else {
                    enc[i] = (enc[i].code xor k2).toChar()
                    k2 = (((k2 ushr 3) or (k2 shl 5)) xor enc[i].code) and 0xFF
                }
            }
            decodedStrings[idx] = String(enc).intern()
        }
        return decodedStrings[idx]!!
    }
}
