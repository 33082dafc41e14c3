/*
 * Parses a binary model definition into a ModelData: after a leading header byte, 16-bit opcodes
 * are read until a zero opcode, and each one is passed to readFields, which reads that opcode's
 * operands from the shared ByteReader and stores them on the model. Every opcode must consume
 * exactly its own operand bytes, because nothing else marks where the next opcode starts. The
 * companion object builds a two-slot string table when the class is initialised, and decrypt
 * lazily decodes and caches those strings; readFields uses them for a comparison and a log
 * message.
 */
package org.lorvenor

class ModelLoader {
	/**
	 * Returns null when the header byte is below 1. Fields are set in stream order, so a later
	 * opcode overwrites what an earlier one set. At the end the objects collection is replaced
	 * with a mutable list copy of itself.
	 */
	fun parse(id: Int, data: ByteArray): ModelData? {
		val model = ModelData(id)
		val reader = ByteReader(data)
		val header = reader.readUByte()
		if (header < 1) return null
		// Opcodes follow until a zero terminator
		while (true) {
			val opcode = reader.readUShort()
			if (opcode == 0) break
			readFields(opcode, model, reader)
		}
		model.setObjects(model.getObjects().toMutableList())
		return model
	}

	/**
	 * Opcodes not handled here and outside 30–34 and 249 read no bytes and only print a message.
	 */
	private fun readFields(opcode: Int, model: ModelData, reader: ByteReader) {
		when (opcode) {
			1 -> {
				// The element count is an unsigned short, followed by that many ints.
				val n = reader.readUShort()
				model.setVertexX(IntArray(n))
				for (k in 0 until n) {
					model.getVertexX()!![k] = reader.readInt()
				}
			}
			2 -> model.setVertexY(reader.readString())
			12 -> model.setFaceCount(reader.readUShort())
			13 -> model.setVertexCount(reader.readInt())
			14 -> model.setScale(reader.readInt())
			15 -> model.setFaceColors(reader.readInt())
			16 -> model.setFaceTypes(reader.readInt())
			17 -> {
				model.setScale(reader.readInt())
				model.setYaw(reader.readInt())
				model.setPitch(reader.readInt())
				model.setRoll(reader.readInt())
			}
			18 -> model.setFaceAlpha(reader.readInt())
			40 -> {
				// The entries are interleaved: each one reads an id int and then a weight int, and
				// both are truncated to shorts.
				val n = reader.readUShort()
				model.setSkinIds(ShortArray(n))
				model.setSkinWeights(ShortArray(n))
				for (k in 0 until n) {
					model.getSkinIds()!![k] = reader.readInt().toShort()
					model.getSkinWeights()!![k] = reader.readInt().toShort()
				}
			}
			41 -> {
				val n = reader.readUShort()
				model.setTexU(ShortArray(n))
				model.setTexV(ShortArray(n))
				for (k in 0 until n) {
					model.getTexU()!![k] = reader.readInt().toShort()
					model.getTexV()!![k] = reader.readInt().toShort()
				}
			}
			60 -> {
				val n = reader.readUShort()
				model.setFaceLabels(IntArray(n))
				for (k in 0 until n) {
					model.getFaceLabels()!![k] = reader.readInt()
				}
			}
			// These opcodes read one int and discard it, which keeps the reader aligned.
			74, 75, 76, 77, 78, 79 -> reader.readInt()
			93 -> model.setShadeless(false)
			95 -> model.setFaceShade(reader.readInt())
			97 -> model.setFaceGroup(reader.readInt())
			98 -> model.setTextureA(reader.readInt())
			99 -> model.setInvisible(true)
			100 -> model.setFlatShading(reader.readBoolean())
			101 -> model.setTranslucent(reader.readBoolean())
			102 -> {
				// The entry count is the bit length of the mask. For example, mask 5 (binary 101)
				// gives 3 entries: entries 0 and 2 each read a byte and a short, and entry 1 is
				// set to -1 and reads nothing.
				val mask = reader.readUShort()
				var bits = 0
				var m = mask
				while (m != 0) {
					bits++
					m = m shr 1
				}
				model.setFaceBits(IntArray(bits))
				model.setFaceBitsShort(ShortArray(bits))
				for (k in 0 until bits) {
					if ((mask and (1 shl k)) == 0) {
						model.getFaceA()[k] = -1
						model.getFaceB()[k] = -1
					} else {
						model.getFaceA()[k] = reader.readByte()
						model.getFaceB()[k] = reader.readShort().toShort()
					}
				}
			}
			103 -> model.setFaceOrder(reader.readInt())
			106 -> {
				model.setPaletteA(reader.readInt())
				var paletteValue = model.getPaletteA()
				// A stored value of 65535 is replaced by -1.
				if (paletteValue == 65535) model.setPaletteA(-1)
				model.setPaletteB(reader.readInt())
				paletteValue = model.getPaletteB()
				if (paletteValue == 65535) model.setPaletteB(-1)
				val n = reader.readUShort()
				// The array has n+2 slots. Indices 0 through n read n+1 ints, and the last slot is
				// set to -1. For example, n=2 reads three ints into slots 0–2, and slot 3 gets -1.
				model.setPaletteIndices(IntArray(n+2))
				for (k in 0..n) {
					model.getPaletteIndices()!![k] = reader.readInt()
					// toChar keeps only the low 16 bits, so any value whose low 16 bits are all
					// set, such as 65535 or -1, becomes -1.
					if (model.getPaletteIndices()!![k].toChar() == '\uffff') model.getPaletteIndices()!![k] = -1
				}
				model.getPaletteIndices()!![n+1] = -1
			}
			107 -> model.setDoubleSided(false)
			109 -> model.setTranslucent(false)
			111 -> {
				model.setHasTextures(true)
				model.setAnimated(true)
			}
			114 -> model.setFaceBase(reader.readInt())
			115 -> {
				model.setFaceBase(reader.readInt())
				model.setFaceStep(reader.readInt())
				model.setFaceEnd(reader.readInt())
				model.setFaceNormal(reader.readInt())
			}
			116 -> model.setTextureIds(reader.readInt())
			117 -> {
				model.setTextureIds(reader.readInt())
				model.setFaceMin(reader.readInt())
				model.setFaceMax(reader.readInt())
				model.setFaceMid(reader.readInt())
			}
			118 -> {
				model.setPaletteA(reader.readInt())
				var paletteValue = model.getPaletteA()
				if (paletteValue == 65535) model.setPaletteA(-1)
				model.setPaletteB(reader.readInt())
				paletteValue = model.getPaletteB()
				if (paletteValue == 65535) model.setPaletteB(-1)
				// This works like opcode 106, except that an extra value is read before the count
				// and placed in the final slot instead of -1.
				var terminator = reader.readInt()
				if (terminator == 65535) terminator = -1
				val n = reader.readUShort()
				model.setPaletteIndices(IntArray(n+2))
				for (k in 0..n) {
					model.getPaletteIndices()!![k] = reader.readInt()
					if (model.getPaletteIndices()!![k].toChar() == '\uffff') model.getPaletteIndices()!![k] = -1
				}
				model.getPaletteIndices()!![n+1] = terminator
			}
			122 -> model.setHasTextures(true)
			123 -> model.setAnimated(true)
			124 -> model.setExtraA(reader.readInt())
			else -> {
				if (opcode in 30..34) {
					// Opcodes 30–34 store a string in object slots 0–4. If the string equals
					// decrypted slot 0 (ignoring case), the slot is cleared to null.
					model.getObjects()[opcode - 30] = reader.readString()
					val s = model.getObjects()[opcode - 30]
					if (!s.equals(decrypt(21105, 1994), ignoreCase=true)) return
					model.getObjects()[opcode - 30] = null
					return
				}
				if (opcode == 249) {
					// Each of the n entries reads a flag short (a value of 1 means the value is a
					// string, otherwise an int), then a key via readMedium, then the value.
					val n = reader.readUShort()
					model.setExtra(HashMap(n))
					for (k in 0 until n) {
						val flag = reader.readUShort() == 1
						val key = reader.readMedium()
						val value = if (flag) reader.readString() else reader.readInt()
						model.getExtra()[key] = value
					}
					return
				}
				// Logs the unhandled opcode after a prefix taken from decrypted slot 1.
				println(decrypt(21104, 28923) + opcode)
			}
		}

	}

	companion object {
		@JvmField
		var counter:Int= 0

		/**
		 * This key is cycled every 7 characters and combined with 67 to XOR each character of a
		 * chunk.
		 */
		private val chunkKeys = intArrayOf(51, 8, 15, 106, 72, 104, 65)

		/**
		 * Indexed by the low byte of an encoded string's first character, this gives the amount
		 * subtracted from both key bytes in decrypt.
		 */
		private val seedTable = intArrayOf(
			11, 1, 248, 23, 191, 84, 5, 8, 211, 31,
			151, 164, 146, 118, 36, 104, 95, 10, 77, 230,
			224, 129, 150, 43, 183, 252, 122, 57, 169, 204,
			186, 83, 148, 199, 69, 119, 110, 25, 48, 181,
			86, 37, 160, 147, 13, 133, 155, 229, 197, 72,
			234, 142, 34, 219, 80, 105, 141, 143, 254, 246,
			71, 242, 138, 225, 117, 28, 206, 168, 171, 131,
			243, 177, 78, 212, 188, 179, 201, 59, 75, 192,
			209, 113, 187, 205, 102, 173, 200, 0, 70, 60,
			92, 18, 2, 228, 213, 89, 42, 135, 76, 231,
			101, 96, 91, 154, 158, 87, 21, 73, 226, 85,
			74, 144, 107, 233, 202, 17, 47, 196, 185, 165,
			109, 134, 215, 236, 39, 103, 140, 46, 180, 247,
			207, 115, 16, 62, 55, 163, 112, 195, 221, 29,
			241, 125, 116, 159, 162, 94, 249, 240, 244, 93,
			22, 130, 172, 222, 53, 12, 251, 6, 98, 182,
			190, 145, 63, 250, 99, 120, 4, 19, 152, 20,
			40, 9, 176, 139, 65, 127, 218, 161, 238, 81,
			88, 24, 32, 58, 216, 210, 153, 33, 223, 245,
			237, 27, 15, 7, 123, 208, 128, 239, 132, 41,
			235, 111, 178, 149, 90, 121, 157, 97, 3, 106,
			175, 194, 49, 166, 217, 67, 50, 126, 44, 66,
			255, 184, 114, 232, 30, 56, 137, 79, 156, 189,
			51, 214, 26, 253, 220, 52, 108, 38, 61, 54,
			174, 14, 45, 64, 203, 136, 68, 35, 198, 193,
			124, 167, 170, 82, 227, 100
		)

		/**
		 * Two parallel slots: the encoded strings built in init, and their decoded forms cached by
		 * decrypt.
		 */
		private val encryptedStrings: Array<String?>
		private val decryptedStrings: Array<String?>

		// Unpacks the length-prefixed chunks into the first-stage string table
		init {
			val strings = arrayOfNulls<String>(2)
			var count = 0
			val packed = ""
			val packedLength = packed.length
			var chunkLength = 6
			// The first chunk is 6 characters long. After each chunk, the next character gives the
			// following chunk's length and is skipped by the pre-increment. For example, pos goes
			// -1 to 0, chunk [0,6) is read, pos becomes 6, the length is read at 6, and the next
			// chunk starts at 7.
			var pos = -1
			if (packedLength > 0)
			while (true) {
				pos++
				val chars = packed.substring(pos, pos + chunkLength).toCharArray()
				for (j in chars.indices) {
					chars[j] = (chars[j].code xor (67 xor chunkKeys[j % 7])).toChar()
				}
				strings[count++] = String(chars).intern()
				pos += chunkLength
				if (pos >= packedLength) break
				chunkLength = packed[pos].code
			}
			encryptedStrings = strings
			decryptedStrings = arrayOfNulls(2)
		}

		// Second-stage decryption with a rolling key per even/odd position, cached per slot
		private fun decrypt(index: Int, key: Int): String {
			// The index is XORed with 0x5271 (21105), so 21105 maps to slot 0 and 21104 to slot 1.
			val slot = (index xor 0x5271) and 0xffff
			if (decryptedStrings[slot] == null) {
				// An empty slot returns an empty string without caching anything.
				if (encryptedStrings[slot] == null) return ""
				val chars = encryptedStrings[slot]!!.toCharArray()
				val seed = seedTable[chars[0].code and 0xff]
				// Both key bytes are reduced by the same seed and wrapped back into the range
				// 0–255.
				var evenKey = (key and 0xff) - seed
				if (evenKey < 0) {
					evenKey += 256
				}
				var oddKey = ((key and 0xffff) ushr 8) - seed
				if (oddKey < 0) {
					oddKey += 256
				}
				// Even and odd positions use separate keys. After each character, its key byte is
				// rotated right by 3 and XORed with the decoded character, so each result depends
				// on every earlier character in the same parity.
				for (j in chars.indices) {
					if (j % 2 == 0) {
						chars[j] = (chars[j].code xor evenKey).toChar()
						evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
					} else {
						chars[j] = (chars[j].code xor oddKey).toChar()
						oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
					}
				}
				// Once a slot is cached, later calls return it regardless of the key argument.
				decryptedStrings[slot] = String(chars).intern()
			}
			return decryptedStrings[slot]!!
		}
	}
}
