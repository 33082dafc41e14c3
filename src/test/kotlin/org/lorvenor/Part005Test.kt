package org.lorvenor

import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.Rectangle
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

// The item, table and record decoders, the menu-entry order, the bounded sample and the hash-bucket lookup,
// each through its own code.
class Part005Test {

    private fun bytes(block: DataOutputStream.() -> Unit): ByteArray =
        ByteArrayOutputStream().also { DataOutputStream(it).block() }.toByteArray()

    private fun DataOutputStream.text(s: String) { write(s.toByteArray()); writeByte(0) }

    @Test
    fun `DefinitionDecoder loads an item, and a noted item takes its base item's name, price and membership`() {
        val base = DefinitionDecoder().decode(1, bytes {
            writeByte(2); text("Iron bar"); writeByte(12); writeInt(28); writeByte(16); writeByte(0)
        }) { null }
        val noted = DefinitionDecoder().decode(2, bytes {
            writeByte(97); writeShort(1); writeByte(98); writeShort(799); writeByte(0)
        }) { if (it == 1) base else null }

        assertEquals("Iron bar", noted.name)
        assertEquals(28, noted.cost)
        assertTrue(noted.members && noted.stackable)
    }

    @Test
    fun `TableColumnDecoder and TableDecoder read column types and values, and a row's count lands in DecodedTableRow`() {
        val table = TableColumnDecoder().decode(7, bytes {
            writeByte(1); writeByte(2)
            writeByte(1 or 128); writeByte(1); writeShort(Node.STRING); writeByte(1); text("five") // column 1, a default
            writeByte(255); writeByte(0)
        })
        assertEquals(Node.STRING, table.getSlots()[1][0].id)
        assertArrayEquals(arrayOf<Any?>("five"), table.getValues()[1])

        val row = TableDecoder().decodeTable(6, bytes {
            writeByte(3); writeByte(1)
            writeByte(0); writeByte(1); writeShort(0); writeByte(1); writeInt(12) // column 0: one int field
            writeByte(255)
            writeByte(4); writeInt(77); writeByte(0)
        })!!
        assertEquals(77, row.getCount())
        assertArrayEquals(arrayOf<Any?>(12), row.getValues()[0])
    }

    @Test
    fun `ModelLoader fills the face arrays opcode 102 allocates`() {
        val model = ModelLoader().parse(3, bytes {
            writeByte(1); writeShort(102); writeShort(0b101); writeByte(4); writeShort(9); writeByte(6); writeShort(8)
            writeShort(0)
        })!!
        assertArrayEquals(intArrayOf(4, -1, 6), model.getFaceA())
        assertArrayEquals(shortArrayOf(9, -1, 8), model.getFaceB())
    }

    @Test
    fun `menu entries sort deepest first, then by their index`() {
        fun entry(index: Int, parent: ComponentNode?) =
            ComponentNode("Take", "Coins", 20, 995, 50, 50, false, Rectangle(), index, parent)
        val top = entry(0, null)
        val later = entry(2, top)
        val earlier = entry(1, top)
        val sorted = listOf(top, later, earlier).sortedWith(MenuIndexComparator<ComponentNode>(MenuDepthComparator<ComponentNode>()))
        assertEquals(listOf(earlier, later, top), sorted)
    }

    @Test
    fun `a bounded gaussian sample stays within its bounds`() {
        repeat(200) {
            val value = RandomUtils.instance.boundedGaussian(0, 5, 0, 100)
            assertTrue(value in 0..5, "sample $value")
        }
    }

    private class Entry(private val key: Long, private val id: Long) : ChildEntry {
        var next: Entry? = null
        override fun getKey() = key
        override fun getNext(): ChildEntry? = next
        override fun getNode(): ChildEntry = this
        override fun getIdentity() = id
    }

    @Test
    fun `a hash lookup walks its key's bucket chain and stops where it comes back to the head`() {
        val heads = listOf(Entry(-1, 100), Entry(-1, 101))
        val five = Entry(5, 1)
        val three = Entry(3, 2)
        heads[1].next = three; three.next = five; five.next = heads[1] // bucket 1: 3, 5, back to the head
        heads[0].next = heads[0]
        val table = object : Bucketed { override fun getEntries() = heads }

        assertSame(five, HashLookup.find(table, 5))
        assertNull(HashLookup.find(table, 7))
        assertNull(HashLookup.find(table, 4))
        assertEquals(listOf(three, five), HashLookup.iterator(table).asSequence().toList())
    }
}
