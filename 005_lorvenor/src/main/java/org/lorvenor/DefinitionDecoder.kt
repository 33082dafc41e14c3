/*
 * Builds a DefinitionData from one opcode-tagged byte record. decode reads unsigned opcode bytes
 * until it reaches a zero and passes each to readField, which consumes that opcode's operand bytes
 * from the shared ByteReader and stores them on the definition. decode then fixes up the result:
 * stackable items get zero weight, and noted items take their cost, name and members flag from a
 * base definition fetched through the caller's lookup. The companion holds an encoded string
 * table, built once in init. decodeString decodes each entry on first use and caches it, and
 * readField uses it for the ground-action match and the unknown-opcode message.
 */
package org.lorvenor

import java.util.function.Function

class DefinitionDecoder {

	/**
	 * Opcodes may come in any order, because all cross-field fix-ups run only after the
	 * terminating zero has been read.
	 */
	fun decode(id: Int, itemBytes: ByteArray, itemLookup: Function<Int, DefinitionData?>): DefinitionData {
		val itemDefinition = DefinitionData(id)
		val itemReader = ByteReader(itemBytes)
		while (true) {
			val op = itemReader.readUnsignedByte()
			if (op == 0) break
			readField(op, itemDefinition, itemReader)
		}
		// Both action lists are replaced by new mutable lists (toMutableList) holding the same
		// entries.
		itemDefinition.setGroundActions(itemDefinition.getGroundActions().toMutableList())
		itemDefinition.setInventoryActions(itemDefinition.getInventoryActions().toMutableList())
		if (itemDefinition.isStackable()) {
			itemDefinition.setWeight(0)
		}
		// Any template other than -1 marks a noted item. If the lookup returns null for
		// getNotedId(), the definition is returned as read, without the inherited fields or the
		// forced stackable flag.
		if (itemDefinition.getNotedTemplate() != -1) {
			val baseItem = itemLookup.apply(itemDefinition.getNotedId()) ?: return itemDefinition
			itemDefinition.setCost(baseItem.getCost())
			itemDefinition.setName(baseItem.getName())
			itemDefinition.setStackable(true)
			itemDefinition.setMembers(baseItem.isMembers())
		}
		return itemDefinition
	}

	/**
	 * An opcode that matches no branch prints a message and consumes no bytes, so the bytes that
	 * follow it are read as the next opcode.
	 */
	private fun readField(opcode: Int, itemDefinition: DefinitionData, itemReader: ByteReader) {
		when (opcode) {
			1 -> itemDefinition.setInventoryModel(itemReader.readUnsignedShort())
			2 -> itemDefinition.setName(itemReader.readString())
			3 -> itemDefinition.setExamine(itemReader.readString())
			4 -> itemDefinition.setZoom2d(itemReader.readUnsignedShort())
			5 -> itemDefinition.setXan2d(itemReader.readUnsignedShort())
			6 -> itemDefinition.setYan2d(itemReader.readUnsignedShort())
			7 -> {
				// stored unsigned, converted to a signed 16-bit value
				itemDefinition.setXOffset2d(itemReader.readUnsignedShort())
				if (itemDefinition.getXOffset2d() <= 32767) return
				// For example, a stored 65535 becomes -1 and a stored 32768 becomes -32768, while
				// 32767 and below are kept as they are.
				itemDefinition.setXOffset2d(itemDefinition.getXOffset2d() - 65536)
			}
			8 -> {
				itemDefinition.setYOffset2d(itemReader.readUnsignedShort())
				// The same signed 16-bit conversion as opcode 7, applied to the Y offset.
				if (itemDefinition.getYOffset2d() <= 32767) return
				itemDefinition.setYOffset2d(itemDefinition.getYOffset2d() - 65536)
			}
			9 -> itemDefinition.setLabel(itemReader.readString())
			11 -> itemDefinition.setStackable(true)
			12 -> itemDefinition.setCost(itemReader.readInt())
			13 -> itemDefinition.setWearPos1(itemReader.readByte())
			14 -> itemDefinition.setWearPos2(itemReader.readByte())
			16 -> itemDefinition.setMembers(true)
			23 -> {
				itemDefinition.setMaleModel0(itemReader.readUnsignedShort())
				itemDefinition.setMaleOffset(itemReader.readUnsignedByte())
			}
			24 -> itemDefinition.setMaleModel1(itemReader.readUnsignedShort())
			25 -> {
				itemDefinition.setFemaleModel0(itemReader.readUnsignedShort())
				itemDefinition.setFemaleOffset(itemReader.readUnsignedByte())
			}
			26 -> itemDefinition.setFemaleModel1(itemReader.readUnsignedShort())
			27 -> itemDefinition.setWearPos3(itemReader.readByte())
			in 30..34 -> {
				// Opcodes 30 to 34 fill ground-action slots 0 to 4, so opcode 32 writes slot 2. If
				// the text equals the decoded table string (ignoring case), the slot is set back
				// to null.
				itemDefinition.getGroundActions().set(opcode - 30, itemReader.readString())
				val s = itemDefinition.getGroundActions()[opcode - 30]
				if (!s.equals(decodeString(-8183, -28094), ignoreCase = true)) return
				itemDefinition.getGroundActions().set(opcode - 30, null)
			}
			in 35..39 -> itemDefinition.getInventoryActions().set(opcode - 35, itemReader.readString())
			40 -> {
				val n = itemReader.readUnsignedByte()
				itemDefinition.setColorFind(ShortArray(n))
				itemDefinition.setColorReplace(ShortArray(n))
				// The count byte allows up to 255 find/replace pairs. toShort wraps values above
				// 32767 to negative shorts, so 65535 is stored as -1.
				for (k in 0 until n) {
					itemDefinition.getColorFind()!![k] = itemReader.readUnsignedShort().toShort()
					itemDefinition.getColorReplace()!![k] = itemReader.readUnsignedShort().toShort()
				}
			}
			41 -> {
				val n = itemReader.readUnsignedByte()
				itemDefinition.setTextureFind(ShortArray(n))
				itemDefinition.setTextureReplace(ShortArray(n))
				for (k in 0 until n) {
					itemDefinition.getTextureFind()!![k] = itemReader.readUnsignedShort().toShort()
					itemDefinition.getTextureReplace()!![k] = itemReader.readUnsignedShort().toShort()
				}
			}
			42 -> itemDefinition.setShiftClickDropIndex(itemReader.readByte())
			43 -> {
				// n selects one of 5 rows, each with 20 slots, and the table is allocated on first
				// use. When n or an index is out of range, the string is still read, so the reader
				// stays aligned, but it is discarded.
				val n = itemReader.readUnsignedByte()
				if (itemDefinition.getSubActions() == null) {
					itemDefinition.setSubActions(Array(5) { arrayOfNulls<String>(20) })
				}
				val rows = itemDefinition.getSubActions()
				val row = if (rows != null && n in 0..4) rows[n] else null
				if (row == null && rows != null && n in 0..4) {
					rows[n] = arrayOfNulls(20)
				}
				// entries are (index + 1, text) pairs terminated by a zero index
				var k = itemReader.readUnsignedByte() - 1
				// A stored index byte of 3 writes slot 2, and a byte of 0 gives -1 and ends the
				// list.
				while (k != -1) {
					val s = itemReader.readString()
					if (rows != null && n in 0..4 && k in 0..19) {
						rows[n]?.set(k, s)
					}
					k = itemReader.readUnsignedByte() - 1
				}
			}
			65 -> itemDefinition.setTradeable(true)
			75 -> itemDefinition.setWeight(itemReader.readShort())
			78 -> itemDefinition.setMaleModel2(itemReader.readUnsignedShort())
			79 -> itemDefinition.setFemaleModel2(itemReader.readUnsignedShort())
			90 -> itemDefinition.setMaleHeadModel(itemReader.readUnsignedShort())
			91 -> itemDefinition.setFemaleHeadModel(itemReader.readUnsignedShort())
			92 -> itemDefinition.setMaleHeadModel2(itemReader.readUnsignedShort())
			93 -> itemDefinition.setFemaleHeadModel2(itemReader.readUnsignedShort())
			94 -> itemDefinition.setCategory(itemReader.readUnsignedShort())
			95 -> itemDefinition.setZan2d(itemReader.readUnsignedShort())
			97 -> itemDefinition.setNotedId(itemReader.readUnsignedShort())
			98 -> itemDefinition.setNotedTemplate(itemReader.readUnsignedShort())
			in 100..109 -> {
				// The two arrays are created together with 10 slots each, so opcode 104 writes
				// slot 4 of both.
				if (itemDefinition.getCountObj() == null) {
					itemDefinition.setCountObj(IntArray(10))
					itemDefinition.setCountCo(IntArray(10))
				}
				itemDefinition.getCountObj()!![opcode - 100] = itemReader.readUnsignedShort()
				itemDefinition.getCountCo()!![opcode - 100] = itemReader.readUnsignedShort()
			}
			110 -> itemDefinition.setResizeX(itemReader.readUnsignedShort())
			111 -> itemDefinition.setResizeY(itemReader.readUnsignedShort())
			112 -> itemDefinition.setResizeZ(itemReader.readUnsignedShort())
			113 -> itemDefinition.setAmbient(itemReader.readByte())
			114 -> itemDefinition.setContrast(itemReader.readByte())
			115 -> itemDefinition.setTeam(itemReader.readUnsignedByte())
			139 -> itemDefinition.setBoughtId(itemReader.readUnsignedShort())
			140 -> itemDefinition.setBoughtTemplateId(itemReader.readUnsignedShort())
			148 -> itemDefinition.setPlaceholderId(itemReader.readUnsignedShort())
			149 -> itemDefinition.setPlaceholderTemplateId(itemReader.readUnsignedShort())
			249 -> {
				// Each occurrence of opcode 249 replaces the whole map. Each entry is a flag byte,
				// a 3-byte key and then a string when the flag is 1, otherwise an int. A repeated
				// key keeps the last value.
				val n = itemReader.readUnsignedByte()
				itemDefinition.setParams(HashMap(n))
				for (k in 0 until n) {
					val flag = if (itemReader.readUnsignedByte() == 1) 1 else 0
					val key = itemReader.readMedium()
					val value = if (flag != 0) itemReader.readString() else itemReader.readInt()
					itemDefinition.getParams().put(key, value)
				}
			}
			else -> println(decodeString(-8181, 26108) + opcode)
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
			// The first argument is mapped to a table index by XOR and a 16-bit mask, so -8183
			// gives index 2 and -8181 gives index 0. An entry that has no encoded text yields an
			// empty string and is not cached.
			val i2 = (i xor 0xffffe00b.toInt()) and 0xffff
			if (stringCache[i2] == null) {
				if (strings[i2] == null) return ""
				val cs = strings[i2]!!.toCharArray()
				// The low byte of the first encoded char selects a key, which is subtracted modulo
				// 256 from the low and high bytes of the second argument to seed two running keys.
				val i4 = decodeKeys[cs[0].code and 0xff]
				var i5 = (i1 and 0xff) - i4
				if (i5 < 0) i5 += 256
				var i6 = ((i1 and 0xffff) ushr 8) - i4
				if (i6 < 0) i6 += 256
				for (i7 in cs.indices) {
					val c = cs[i7]
					// Even positions use the low-byte key and odd positions the high-byte key.
					// After each char, that key is rotated right by 3 within 8 bits and XORed with
					// the decoded char.
					if (i7 % 2 == 0) {
						cs[i7] = (c.code xor i5).toChar()
						i5 = ((i5 ushr 3) or (i5 shl 5) xor cs[i7].code) and 0xff
					} else {
						cs[i7] = (c.code xor i6).toChar()
						i6 = ((i6 ushr 3) or (i6 shl 5) xor cs[i7].code) and 0xff
					}
				}
				// The decoded text is interned and cached, so later calls with the same index skip
				// decoding.
				stringCache[i2] = String(cs).intern()
			}
			return stringCache[i2]!!
		}

		/**
		 * Splits the encoded blob into at most three table entries. The first segment is 20 chars,
		 * and each later segment's length is given by the char code that directly follows the
		 * previous segment.
		 */
		init {
			val ss = arrayOfNulls<String>(3)
			var i = 0

			val s = ""

			val length = s.length
			var c = 20
			var i1 = -1

			if (length > 0)
			while (true) {

				// i1 starts at -1, so the first segment begins at 0. For each later segment, this
				// increment steps past the length char.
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
					// Each char is XORed with 31 XOR a key that cycles through seven values by
					// position.
					cs[k] = (cs[k].code xor (31 xor key)).toChar()
				}
				ss[i++] = String(cs).intern()
				i1 += c
				// When no length char remains after a segment, the loop stops.
				c = if (i1 < length) s[i1].code else break
			}
			strings = ss
			stringCache = arrayOfNulls(3)
		}
	}
}
