package org.lorvenor

import java.util.function.Function

class DefinitionDecoder {

	fun decode(i: Int, bs: ByteArray, function: Function<Int, DefinitionData?>): DefinitionData {
		val bi = DefinitionData(i)
		val bic = ByteReader(bs)
		while (true) {
			val op = bic.readUnsignedByte()
			if (op == 0) break
			readField(op, bi, bic)
		}
		bi.setGroundActions(bi.getGroundActions().toMutableList())
		bi.setInventoryActions(bi.getInventoryActions().toMutableList())
		val flag = if (bi.isStackable()) 1 else 0
		if (flag != 0) {
			bi.setWeight(0)
		}
		val code = bi.getNotedTemplate()
		if (code != -1) {
			val bi2 = function.apply(bi.getNotedId()) ?: return bi
			bi.setCost(bi2.getCost())
			bi.setName(bi2.getName())
			bi.setStackable(true)
			bi.setMembers(bi2.isMembers())
		}
		return bi
	}

	private fun readField(i: Int, bi: DefinitionData, bic: ByteReader) {
		when (i) {
			1 -> bi.setInventoryModel(bic.readUnsignedShort())
			2 -> bi.setName(bic.readString())
			3 -> bi.setExamine(bic.readString())
			4 -> bi.setZoom2d(bic.readUnsignedShort())
			5 -> bi.setXan2d(bic.readUnsignedShort())
			6 -> bi.setYan2d(bic.readUnsignedShort())
			7 -> {
				// stored unsigned, converted to a signed 16-bit value
				bi.setXOffset2d(bic.readUnsignedShort())
				if (bi.getXOffset2d() <= 32767) return
				bi.setXOffset2d(bi.getXOffset2d() - 65536)
			}
			8 -> {
				bi.setYOffset2d(bic.readUnsignedShort())
				if (bi.getYOffset2d() <= 32767) return
				bi.setYOffset2d(bi.getYOffset2d() - 65536)
			}
			9 -> bi.setLabel(bic.readString())
			11 -> bi.setStackable(true)
			12 -> bi.setCost(bic.readInt())
			13 -> bi.setWearPos1(bic.readByte())
			14 -> bi.setWearPos2(bic.readByte())
			16 -> bi.setMembers(true)
			23 -> {
				bi.setMaleModel0(bic.readUnsignedShort())
				bi.setMaleOffset(bic.readUnsignedByte())
			}
			24 -> bi.setMaleModel1(bic.readUnsignedShort())
			25 -> {
				bi.setFemaleModel0(bic.readUnsignedShort())
				bi.setFemaleOffset(bic.readUnsignedByte())
			}
			26 -> bi.setFemaleModel1(bic.readUnsignedShort())
			27 -> bi.setWearPos3(bic.readByte())
			in 30..34 -> {
				bi.getGroundActions().set(i - 30, bic.readString())
				val s = bi.getGroundActions()[i - 30]
				if (!s.equals(decodeString(-8183, -28094), ignoreCase = true)) return
				bi.getGroundActions().set(i - 30, null)
			}
			in 35..39 -> bi.getInventoryActions().set(i - 35, bic.readString())
			40 -> {
				val n = bic.readUnsignedByte()
				bi.setColorFind(ShortArray(n))
				bi.setColorReplace(ShortArray(n))
				for (k in 0 until n) {
					bi.getColorFind()!![k] = bic.readUnsignedShort().toShort()
					bi.getColorReplace()!![k] = bic.readUnsignedShort().toShort()
				}
			}
			41 -> {
				val n = bic.readUnsignedByte()
				bi.setTextureFind(ShortArray(n))
				bi.setTextureReplace(ShortArray(n))
				for (k in 0 until n) {
					bi.getTextureFind()!![k] = bic.readUnsignedShort().toShort()
					bi.getTextureReplace()!![k] = bic.readUnsignedShort().toShort()
				}
			}
			42 -> bi.setShiftClickDropIndex(bic.readByte())
			43 -> {
				val n = bic.readUnsignedByte()
				if (bi.getSubActions() == null) {
					bi.setSubActions(Array(5) { arrayOfNulls<String>(20) })
				}
				val rows = bi.getSubActions()
				val row = if (rows != null && n in 0..4) rows[n] else null
				if (row == null && rows != null && n in 0..4) {
					rows[n] = arrayOfNulls(20)
				}
				// entries are (index + 1, text) pairs terminated by a zero index
				var k = bic.readUnsignedByte() - 1
				while (k != -1) {
					val s = bic.readString()
					if (rows != null && n in 0..4 && k in 0..19) {
						rows[n]?.set(k, s)
					}
					k = bic.readUnsignedByte() - 1
				}
			}
			65 -> bi.setTradeable(true)
			75 -> bi.setWeight(bic.readShort())
			78 -> bi.setMaleModel2(bic.readUnsignedShort())
			79 -> bi.setFemaleModel2(bic.readUnsignedShort())
			90 -> bi.setMaleHeadModel(bic.readUnsignedShort())
			91 -> bi.setFemaleHeadModel(bic.readUnsignedShort())
			92 -> bi.setMaleHeadModel2(bic.readUnsignedShort())
			93 -> bi.setFemaleHeadModel2(bic.readUnsignedShort())
			94 -> bi.setCategory(bic.readUnsignedShort())
			95 -> bi.setZan2d(bic.readUnsignedShort())
			97 -> bi.setNotedId(bic.readUnsignedShort())
			98 -> bi.setNotedTemplate(bic.readUnsignedShort())
			in 100..109 -> {
				if (bi.getCountObj() == null) {
					bi.setCountObj(IntArray(10))
					bi.setCountCo(IntArray(10))
				}
				bi.getCountObj()!![i - 100] = bic.readUnsignedShort()
				bi.getCountCo()!![i - 100] = bic.readUnsignedShort()
			}
			110 -> bi.setResizeX(bic.readUnsignedShort())
			111 -> bi.setResizeY(bic.readUnsignedShort())
			112 -> bi.setResizeZ(bic.readUnsignedShort())
			113 -> bi.setAmbient(bic.readByte())
			114 -> bi.setContrast(bic.readByte())
			115 -> bi.setTeam(bic.readUnsignedByte())
			139 -> bi.setBoughtId(bic.readUnsignedShort())
			140 -> bi.setBoughtTemplateId(bic.readUnsignedShort())
			148 -> bi.setPlaceholderId(bic.readUnsignedShort())
			149 -> bi.setPlaceholderTemplateId(bic.readUnsignedShort())
			249 -> {
				val n = bic.readUnsignedByte()
				bi.setParams(HashMap(n))
				for (k in 0 until n) {
					val flag = if (bic.readUnsignedByte() == 1) 1 else 0
					val key = bic.readMedium()
					val value = if (flag != 0) bic.readString() else bic.readInt()
					bi.getParams().put(key, value)
				}
			}
			else -> println(decodeString(-8181, 26108) + i)
		}
	}

	companion object {
		@JvmField
		var decodedCount = 0

		private val strings: Array<String?>

		private val stringCache: Array<String?>

		private val decodeKeys = intArrayOf(
			201, 88, 227, 179, 163, 232, 133, 85, 46, 2, 156, 54, 19, 254, 69, 244,
			166, 118, 59, 22, 61, 34, 226, 15, 175, 66, 171, 32, 17, 128, 81, 155,
			132, 221, 252, 253, 0, 219, 100, 136, 220, 239, 7, 96, 119, 184, 167, 52,
			207, 197, 50, 129, 64, 113, 44, 28, 122, 143, 234, 188, 172, 153, 178, 200,
			165, 205, 123, 235, 68, 48, 111, 57, 176, 76, 86, 159, 73, 71, 31, 10,
			224, 131, 245, 255, 135, 78, 225, 37, 186, 99, 103, 45, 29, 250, 249, 9,
			198, 30, 215, 82, 248, 80, 25, 11, 107, 214, 58, 193, 109, 174, 62, 144,
			110, 238, 138, 115, 161, 149, 101, 251, 74, 140, 210, 121, 92, 13, 160, 60,
			5, 233, 145, 177, 90, 70, 6, 170, 75, 185, 97, 240, 168, 199, 98, 40,
			208, 33, 104, 150, 217, 181, 35, 65, 14, 39, 106, 139, 154, 134, 152, 196,
			157, 151, 216, 243, 21, 105, 141, 4, 63, 16, 18, 203, 237, 222, 112, 190,
			89, 72, 180, 27, 83, 91, 230, 242, 87, 95, 108, 229, 8, 125, 206, 146,
			102, 117, 191, 26, 47, 51, 41, 211, 20, 218, 183, 169, 24, 84, 204, 43,
			164, 120, 49, 209, 236, 3, 247, 12, 231, 212, 38, 116, 202, 1, 36, 195,
			130, 23, 192, 142, 79, 194, 148, 182, 77, 241, 124, 189, 126, 158, 223, 173,
			56, 246, 114, 67, 137, 228, 94, 42, 53, 213, 162, 93, 127, 55, 147, 187
		)

		// Decodes an entry of the string table on first use and caches it
		private fun decodeString(i: Int, i1: Int): String {
			val i2 = (i xor 0xffffe00b.toInt()) and 0xffff
			if (stringCache[i2] == null) {
				if (strings[i2] == null) return ""
				val cs = strings[i2]!!.toCharArray()
				val i4 = decodeKeys[cs[0].code and 0xff]
				var i5 = (i1 and 0xff) - i4
				if (i5 < 0) i5 += 256
				var i6 = ((i1 and 0xffff) ushr 8) - i4
				if (i6 < 0) i6 += 256
				for (i7 in cs.indices) {
					val c = cs[i7]
					if (i7 % 2 == 0) {
						cs[i7] = (c.code xor i5).toChar()
						i5 = ((i5 ushr 3) or (i5 shl 5) xor cs[i7].code) and 0xff
					} else {
						cs[i7] = (c.code xor i6).toChar()
						i6 = ((i6 ushr 3) or (i6 shl 5) xor cs[i7].code) and 0xff
					}
				}
				stringCache[i2] = String(cs).intern()
			}
			return stringCache[i2]!!
		}

		init {
			val ss = arrayOfNulls<String>(3)
			var i = 0

			val s = ""

			val length = s.length
			var c = 20
			var i1 = -1

			if (length > 0)
			while (true) {

				i1++
				val cs = s.substring(i1, i1 + c).toCharArray()
				for (k in cs.indices) {
					val key = when (k % 7) {
						0 -> 86 /*(V)*/
						1 -> 127
						2 -> 95 /*(_)*/
						3 -> 28
						4 -> 90 /*(Z)*/
						5 -> 98 /*(b)*/
						else -> 95
					}
					cs[k] = (cs[k].code xor (31 xor key)).toChar()
				}
				ss[i++] = String(cs).intern()
				i1 += c
				c = if (i1 < length) s[i1].code else break
			}
			strings = ss
			stringCache = arrayOfNulls(3)
		}
	}
}
