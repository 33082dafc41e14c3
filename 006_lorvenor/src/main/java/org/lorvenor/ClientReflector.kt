package org.lorvenor

import mapping.NameMapper
import org.Reflections
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap

class ClientReflector {
    private lateinit var lookup: MemberLookup
    private lateinit var classLoader: ClassLoader
    private val fieldCache = ConcurrentHashMap<String, Field>()
    private val methodCache = ConcurrentHashMap<String, Method>()

    fun setContext(lookup: MemberLookup, classLoader: ClassLoader) {
        this.lookup = lookup
        this.classLoader = classLoader
    }

    fun <T> getFieldValue(memberName: String, instance: Any? = null): T {
        val fieldData = lookup.findField(memberName) ?: throw IllegalArgumentException(decode(14935, -13767) + memberName)
        val clazz = classLoader.loadClass(NameMapper.mapClassName(fieldData.ownerName().replace('/', '.')))

        fun resolveField(): Field {
            val field = clazz.getDeclaredField(NameMapper.mapFieldName(clazz, fieldData.fieldName()))
            field.isAccessible = true
            return field
        }

        val field = fieldCache.computeIfAbsent(memberName) { resolveField() }
        val value = if (fieldData.isStatic()) field.get(null) else field.get(instance)

        if (value !is Number) return value as T

        val multiplier = fieldData.multiplier() ?: return value as T
        return decodeValue(value, multiplier) as T
    }

    fun setFieldValue(memberName: String, instance: Any? = null, value: Any) {
        val fieldData = lookup.findField(memberName) ?: throw IllegalArgumentException(decode(14929, 7794) + memberName)
        val clazz = classLoader.loadClass(NameMapper.mapClassName(fieldData.ownerName().replace('/', '.')))

        fun resolveField(): Field {
            val field = clazz.getDeclaredField(NameMapper.mapFieldName(clazz, fieldData.fieldName()))
            field.isAccessible = true
            return field
        }

        val field = fieldCache.computeIfAbsent(memberName) { resolveField() }

        val valueToSet = if (value is Number) {
            fieldData.multiplier()?.let { encodeValue(value, it) } ?: value
        } else {
            value
        }

        if (fieldData.isStatic()) {
            field.set(null, valueToSet)
        } else {
            field.set(instance, valueToSet)
        }
    }

    fun <R> invokeMethod(memberName: String, instance: Any? = null, vararg args: Any?): R {
        val methodData = lookup.findMethod(memberName) ?: throw IllegalArgumentException(decode(14938, -9850) + memberName)
        val clazz = classLoader.loadClass(NameMapper.mapClassName(methodData.ownerName().replace('/', '.')))

        val processedArgs = mutableListOf<Any?>().apply {
            addAll(args.toList())
            methodData.trailingArgument()?.let { add(it.value()) }
        }.toTypedArray()

        fun resolveMethod() =
            clazz.declaredMethods.first {
                Reflections.descriptorOf(it) == methodData.descriptor() &&
                        it.name == methodData.methodName()
            }.also { it.isAccessible = true }

        val method = methodCache.computeIfAbsent(memberName) { resolveMethod() }
        return if (methodData.isStatic()) method.invoke(null, *processedArgs) as R
        else method.invoke(instance, *processedArgs) as R
    }

    private fun decodeValue(value: Number, multiplier: Number): Number = when (value) {
        is Int -> value * multiplier.toInt()
        is Long -> value * multiplier.toLong()
        else -> throw IllegalArgumentException(decode(14934, 9886) + value::class)
    }

    // Stored values are written multiplied by the inverse of the read multiplier.
    private fun encodeValue(value: Number, mult: Number): Number {
        val m = when (mult) {
            is Int -> Multipliers.instance.inverse(mult)
            is Long -> Multipliers.instance.inverse(mult)
            else -> throw IllegalArgumentException(decode(14919, 29963) + mult::class)
        }

        return when (value) {
            is Int -> value * m.toInt()
            is Long -> value * m.toLong()
            else -> throw IllegalArgumentException(decode(14933, -31507) + value::class)
        }
    }

    companion object {
        const val version: Int = 8
        private val encodedStrings = arrayOfNulls<String>(20)
        private val decodedStrings = arrayOfNulls<String>(20)
        private val xorKeys = intArrayOf(119, 70, 25, 64, 6, 48, 94)
        private val swapTable = intArrayOf(
            227, 58, 30, 32, 24, 99, 178, 16, 216, 235, 164, 29, 224,
            96, 47, 120, 193, 79, 14, 148, 126, 248, 95, 15, 69, 104,
            223, 52, 102, 202, 177, 21, 10, 182, 222, 40, 234, 134,
            26, 226, 33, 135, 189, 149, 72, 192, 109, 217, 80, 254,
            180, 129, 89, 160, 212, 170, 108, 237, 5, 65, 107, 176,
            123, 146, 157, 87, 207, 23, 159, 56, 93, 230, 53, 132,
            214, 174, 36, 145, 218, 158, 213, 251, 122, 165, 220, 144,
            73, 4, 63, 167, 28, 100, 142, 127, 242, 88, 184, 117, 169,
            150, 6, 67, 8, 250, 76, 55, 204, 195, 138, 86, 43, 173, 19,
            46, 186, 91, 249, 245, 201, 112, 206, 203, 27, 101, 247,
            50, 84, 168, 114, 34, 116, 141, 147, 20, 13, 125, 185, 2,
            236, 66, 208, 191, 31, 156, 78, 113, 44, 41, 51, 42, 194,
            252, 151, 162, 155, 49, 60, 232, 221, 83, 75, 59, 197, 136,
            111, 115, 92, 1, 152, 71, 161, 172, 233, 57, 241, 22, 210,
            106, 153, 243, 154, 121, 131, 128, 97, 12, 139, 103, 229,
            187, 211, 54, 183, 25, 130, 119, 48, 171, 255, 124, 45, 3,
            205, 181, 246, 70, 199, 215, 188, 68, 98, 39, 38, 64, 238,
            133, 140, 239, 240, 163, 11, 179, 61, 0, 196, 90, 137, 198,
            231, 244, 85, 9, 190, 35, 105, 17, 175, 18, 253, 110, 37,
            82, 209, 143, 219, 74, 62, 77, 94, 7, 228, 166, 200, 225,
            118, 81,
        )

        init {
            val count = unpack("", 24, 96, 0)
            unpack("", 11, 109, count)
        }

        // Splits a packed literal into length-prefixed segments and strips the first XOR layer.
        private fun unpack(packed: String, firstLength: Int, seed: Int, start: Int): Int {
            var count = start
            var length = firstLength
            var pos = -1
            if (packed.length > 0)
            while (true) {
                pos++
                val chars = packed.substring(pos, pos + length).toCharArray()
                for (j in chars.indices) {
                    chars[j] = (chars[j].code xor (seed xor xorKeys[j % 7])).toChar()
                }
                encodedStrings[count++] = String(chars).intern()
                pos += length
                if (pos >= packed.length) return count
                length = packed[pos].code
            }
            return count
        }

        // Lazily decodes and caches one string; the seed supplies the two rolling keys.
        private fun decode(key: Int, seed: Int): String {
            val encodedKey = ((key xor 0x3a56) and 0xffff)
            if (encodedStrings[encodedKey] == null) return ""
            if (decodedStrings[encodedKey] == null) {
                val chars = encodedStrings[encodedKey]!!.toCharArray()
                val swap = swapTable[chars[0].code and 0xff]
                var even = (seed and 0xff) - swap
                if (even < 0) even += 256
                var odd = ((seed and 0xffff) ushr 8) - swap
                if (odd < 0) odd += 256

                for (j in chars.indices) {
                    if (j % 2 == 0) {
                        chars[j] = (chars[j].code xor even).toChar()
                        even = (((even ushr 3) or (even shl 5)) xor chars[j].code) and 0xff
                    } else {
                        chars[j] = (chars[j].code xor odd).toChar()
                        odd = (((odd ushr 3) or (odd shl 5)) xor chars[j].code) and 0xff
                    }
                }
                decodedStrings[encodedKey] = String(chars).intern()
            }
            return decodedStrings[encodedKey]!!
        }
    }
}
