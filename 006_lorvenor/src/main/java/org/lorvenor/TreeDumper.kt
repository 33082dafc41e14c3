/*
 * Builds and prints a control-flow graph over instructions, where each Instruction is mapped to
 * one Vertex in a shared map and edges are added or removed through vertexFor. Reachability is
 * answered by a depth-first search over outgoing edges. dump prints the vertices' descriptions in
 * instruction order, and dumpGraph writes every incoming and outgoing edge followed by one line
 * per vertex. setNodes must run before any method that touches the map, and setTree must run
 * before dumpGraph, because both fields are dereferenced with !!. Output text comes from
 * decodeString, which unmasks strings from companion tables on first use and caches them.
 */
package org.lorvenor

import org.Branch
import org.FrameTag
import org.lorvenor.Instruction
import org.Leaf
import org.Range
import org.Segment

class TreeDumper {
  /**
   * Instruction-to-vertex map supplied from outside through setNodes; vertexFor adds entries to
   * it, so the caller's map grows as vertices are created.
   */
  private var nodes: MutableMap<Instruction, Vertex>? = null
  private var tree: PoolMethod? = null
  /**
   * Depth-first search. A vertex is added to seen before its successors are visited, so cycles end
   * the search instead of recursing forever; from === to is checked first, so a vertex always
   * reaches itself.
   */
  private fun reaches(from: Vertex, to: Vertex, seen: MutableSet<Vertex>): Boolean {
    if (from === to) return true else if (seen.contains(from)) return false else seen.add(from)
    val outgoing = from.outgoing()
    if (outgoing != null) {
      for (next in outgoing) {
        if (reaches(next, to, seen)) return true
      }
    }
    return false
  }

  fun canReach(from: Vertex, to: Vertex): Boolean {
    return reaches(from, to, HashSet())
  }

  /**
   * Asking about instructions not yet in the map creates vertices for them as a side effect.
   */
  fun canReachNodes(from: Instruction, to: Instruction): Boolean {
    return canReach(vertexFor(from), vertexFor(to))
  }

  protected fun link(from: Instruction, to: Instruction) {
    vertexFor(from).linkTo(vertexFor(to))
  }

  protected fun onLink(from: Instruction?, to: Instruction?) {}

  protected fun linkRange(instruction: Instruction?, r: Range) {
    var cur: Instruction? = r.start // the current instruction for linking
    val endAt: Instruction? = r.end // the instruction we stop at
    val target: Vertex = vertexFor(r.target)
    while (cur !== endAt) {
      // iterating over the range
      if (cur == null) break // prevent exceptions
      // Only instructions whose opcode is 5 are linked to the range target; all other instructions
      // in the range are passed over.
      if (cur.opcode() == 5) {
        // linked only without a skip, then unlinked again
        if (r.skip == null) vertexFor(cur).linkTo(target)
        vertexFor(cur).unlinkFrom(target)
      }
      cur = cur.next() // advance
    }
  }

  /**
   * Get-or-create lookup: each instruction gets at most one vertex, so edges added through
   * different calls meet at the same node.
   */
  fun vertexFor(instruction: Instruction): Vertex {
    var it: Vertex? = nodes!![instruction]
    if (it == null) {
      it = Vertex(instruction)
      nodes!![instruction] = it
    }
    return it
  }

  /**
   * With a null start, the walk begins at an arbitrary key of the map, climbs its parent chain,
   * and then follows next(). Instructions with no vertex are skipped rather than printed.
   */
  fun dump(from: Vertex?): String {
    val start: Vertex? = from
    var insn: Instruction?
    val sb: StringBuilder = StringBuilder(400)
    if (start == null) {
      if (nodes!!.isEmpty()) return decodeString(25231, -21948)
      insn = nodes!!.keys.iterator().next()
      // climb to the outermost instruction
      while (insn!!.parent() != null) {
        insn = insn.parent()
      }
    } else {
      insn = start.instruction()
    }
    while (insn != null) {
      val it: Vertex? = nodes!![insn]
      if (it != null) sb.append(it.describe(true))
      insn = insn.next()
    }
    return sb.toString()
  }

  override fun toString(): String {
    return dump(null)
  }

  fun dumpGraph(marked: Set<Vertex>?): String {
    val sb: StringBuilder = StringBuilder()
    sb.append(decodeString(25225, -30151))
    // Edges are listed by walking the next() chain from the root's first instruction, so vertices
    // not on that chain get no edge lines but still get a node line in the loop below.
    var il: Instruction? = tree!!.root.first()
    sb.append(decodeString(25244, 647)).append(nameOf(nodes!![il])).append(decodeString(25228, 16118))
    sb.append(decodeString(25232, -3091))
    while (il != null) {
      val it: Vertex? = (nodes!![il])
      if (it != null) {
        if (it.incoming() != null) {
          for (incoming in it.incoming()) {
            sb.append(decodeString(25223, 21095)).append(nameOf(it)).append(decodeString(25224, -3733))
              .append(nameOf(incoming))
            // For a branch vertex, the edge is annotated differently depending on whether the
            // incoming vertex's instruction is the branch target.
            if (it.instruction() is Branch) {
              sb.append(decodeString(25226, 10320))
              if ((it.instruction() as Branch).target !== incoming.instruction())
                sb.append(decodeString(25221, -19538)) else sb.append(decodeString(25230, -15667))
              sb.append(decodeString(25246, -4612))
            }
            sb.append(decodeString(25237, -14881))
          }
        }
        if (it.outgoing() != null) {
          for (outgoing in it.outgoing()) {
            sb.append(nameOf(it)).append(decodeString(25234, -1123)).append(nameOf(outgoing))
            sb.append(decodeString(25238, -4195))
          }
        }
      }
      il = il.next()
    }
    sb.append("\n")
    for (vertex in nodes!!.values) {
      val instruction: Instruction = vertex.instruction()
      sb.append(decodeString(25245, 29075)).append(nameOf(vertex)).append(" ")
      sb.append(decodeString(25233, -26048)).append(detailOf(vertex)).append("")
      // Membership in marked takes precedence over the choice by instruction type.
      if (marked != null && marked.contains(vertex)) {
        sb.append(decodeString(25240, 18997))
      } else {
        if (instruction is FrameTag || instruction is Segment || instruction is Leaf) sb.append(decodeString(25216, 28101)) else sb.append(decodeString(25236, -25054))
      }
      sb.append(decodeString(25229, -20153))
    }
    sb.append("")
    return sb.toString()
  }

  companion object {
    internal const val indentWidth: Int = 8
    /**
     * Labels are kept in the companion object, so a vertex keeps the same name across all dumpers
     * and calls; the first vertex ever named becomes n1.
     */
    private var labels: MutableMap<Any, String>? = null
    private var nameCounter: Int = 1

    private val chunkMasks: IntArray = intArrayOf(62, 46, 96, 83, 86, 18, 71)
    private val stringSeeds: IntArray = intArrayOf(
      39, 166, 153, 23, 52, 74, 201, 99, 216, 227,
      100, 180, 125, 1, 24, 115, 122, 13, 160, 102,
      147, 103, 253, 199, 47, 5, 38, 226, 55, 150,
      174, 45, 252, 69, 177, 156, 107, 4, 109, 250,
      207, 194, 97, 51, 141, 247, 121, 215, 94, 101,
      246, 89, 71, 217, 233, 56, 221, 228, 213, 9,
      113, 234, 232, 75, 164, 127, 195, 105, 128, 142,
      6, 212, 163, 158, 230, 7, 137, 202, 206, 90,
      42, 144, 33, 34, 176, 145, 169, 186, 243, 157,
      172, 16, 43, 237, 93, 123, 79, 218, 111, 198,
      54, 231, 209, 239, 236, 119, 70, 41, 191, 225,
      3, 118, 183, 179, 85, 152, 37, 62, 255, 65,
      229, 203, 36, 114, 161, 77, 167, 15, 138, 140,
      242, 178, 25, 248, 135, 182, 117, 66, 40, 132,
      108, 88, 235, 146, 26, 76, 78, 219, 21, 223,
      91, 175, 11, 60, 143, 133, 49, 159, 148, 29,
      95, 112, 170, 168, 19, 50, 27, 80, 200, 187,
      12, 81, 98, 28, 173, 110, 184, 134, 67, 124,
      151, 14, 35, 155, 131, 46, 30, 2, 8, 10,
      104, 165, 53, 193, 84, 214, 249, 116, 190, 18,
      171, 92, 32, 254, 0, 251, 241, 222, 139, 83,
      48, 130, 210, 87, 129, 31, 244, 82, 240, 196,
      149, 162, 64, 197, 192, 245, 185, 204, 86, 57,
      154, 211, 72, 61, 189, 68, 188, 136, 224, 73,
      126, 59, 205, 238, 63, 106, 44, 22, 208, 58,
      17, 120, 96, 20, 181, 220
    )

    // Strings are kept masked and only unmasked on first use.
    private val packedStrings: Array<String?> = unpackStrings()
    private val stringCache: Array<String?> = arrayOfNulls<String>(29)

    /**
     * Reads length-prefixed chunks. For example, with chunk 3, pos goes from -1 to 0, the
     * substring covers 0 to 3, and pos becomes 3. The character there gives the next chunk's
     * length, and the next pos++ skips past that character. After the first block runs out, one
     * more block is read with a key of 16 and a first chunk of 2.
     */
    private fun unpackStrings(): Array<String?> {
      val strings = arrayOfNulls<String>(29)
      var count = 0
      var data = ""
      var length = data.length
      var chunk = 3
      var pos = -1
      var key = 94
      var lastBlock = false
      if (data.length > 0)
      while (true) {
        pos++
        strings[count++] = unmask(data.substring(pos, pos + chunk), key)
        pos += chunk
        if (pos < length) {
          // each chunk is prefixed by its length
          chunk = data[pos].code
        } else if (lastBlock) {
          break
        } else {
          // the second block starts with a two-char chunk and uses another key
          data = ""
          length = data.length
          chunk = 2
          pos = -1
          key = 16
          lastBlock = true
        }
      }
      return strings
    }

    private fun unmask(chunk: String, key: Int): String {
      val chars = chunk.toCharArray()
      var i = 0
      do {
        // Each character is XORed with the key combined with a mask that cycles through the seven
        // chunkMasks entries.
        chars[i] = (chars[i].code xor (key xor chunkMasks[i % 7])).toChar()
        i++
      } while (i < chars.size)
      return String(chars).intern()
    }

    private fun decodeString(id: Int, key: Int): String {
      // Maps the caller's id to a table index. For example, 25231 xor 0x6284 gives 11.
      val index = (id xor 0x6284) and 0xffff
      if (packedStrings[index] == null) return ""
      if (stringCache[index] == null) {
        val chars = packedStrings[index]!!.toCharArray()
        // The low byte of the stored string's first character picks the seed, which is subtracted
        // from both bytes of key modulo 256. For example, -21948 yields a low byte of 68 and a
        // second byte of 170.
        val seed = stringSeeds[chars[0].code and 0xff]
        var evenKey = (key and 0xff) - seed
        if (evenKey < 0) evenKey += 256
        var oddKey = ((key and 0xffff) ushr 8) - seed
        if (oddKey < 0) oddKey += 256
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // Rolling key: the current key is rotated right by 3 within a byte and XORed with the
            // character just produced, so each later character depends on the earlier ones at the
            // same parity.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          } else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // The result is cached per index, so the unmasking runs at most once for each string.
        stringCache[index] = String(chars).intern()
      }
      return stringCache[index]!!
    }

    private fun nameOf(vertex: Vertex?): String {
      if (vertex == null) return "null"
      val names = labels ?: HashMap<Any, String>().also { labels = it }
      return names.getOrPut(vertex) { "n" + nameCounter++ }
    }

    private fun detailOf(vertex: Vertex): String {
      return vertex.describe(false)
    }

    /**
     * Set from outside the class because nodes is private and has no setter; this must be called
     * before vertexFor, dump or dumpGraph.
     */
    internal fun setNodes(dumper: TreeDumper, nodes: MutableMap<Instruction, Vertex>?) {
      dumper.nodes = nodes
    }

    internal fun setTree(dumper: TreeDumper, tree: PoolMethod) {
      dumper.tree = tree
    }
  }
}
