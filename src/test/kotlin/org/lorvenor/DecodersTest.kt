package org.lorvenor

import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

class DecodersTest {

    private fun bytes(block: DataOutputStream.() -> Unit): ByteArray =
        ByteArrayOutputStream().also { DataOutputStream(it).block() }.toByteArray()

    private fun DataOutputStream.text(s: String) { write(s.toByteArray()); writeByte(0) }

    @Test
    fun `an item decodes and its noted form takes the base item's name and price`() {
        val base = DefinitionLoader().parse(1, bytes {
            writeByte(2); text("Bronze bar"); writeByte(12); writeInt(8); writeByte(16); writeByte(35); text("Use"); writeByte(0)
        }) { null }
        val noted = DefinitionLoader().parse(2, bytes {
            writeByte(97); writeShort(1); writeByte(98); writeShort(799); writeByte(0)
        }) { if (it == 1) base else null }

        assertEquals("Bronze bar", base.name)
        assertEquals(8, base.cost)
        assertTrue(base.members)
        assertEquals("Use", base.interfaceOptions[0])
        assertEquals("Bronze bar", noted.name)
        assertEquals(8, noted.cost)
        assertTrue(noted.stackable)
    }

    @Test
    fun `an NPC type decodes`() {
        val npc = NpcDefinitionDecoder().readNpcDefinition(3, bytes {
            writeByte(1); writeByte(2); writeShort(100); writeShort(200)
            writeByte(2); text("Guard"); writeByte(95); writeShort(21); writeByte(30); text("Talk-to"); writeByte(0)
        })!!
        assertEquals("Guard", npc.getName())
        assertArrayEquals(intArrayOf(100, 200), npc.getModelIds())
        assertEquals("Talk-to", npc.getActions()[0])
    }

    @Test
    fun `an enum and a param decode`() {
        val enum = EnumDecoder().decode(4, bytes {
            writeByte(1); writeByte('i'.code); writeByte(2); writeByte('s'.code); writeByte(3); text("none")
            writeByte(5); writeShort(2); writeInt(7); text("seven"); writeInt(9); text("nine"); writeByte(0)
        })!!
        assertEquals('s', enum.getValueType().char)
        assertEquals("none", enum.getDefaultString())
        assertArrayEquals(intArrayOf(7, 9), enum.getKeys())
        assertArrayEquals(arrayOf("seven", "nine"), enum.getStringValues())

        val param = BufferParser().parse(5, bytes {
            writeByte(1); writeByte('i'.code); writeByte(2); writeShort(40); writeByte(4); writeByte(5); text("label"); writeByte(0)
        })
        assertEquals('i', param.getTarget().char)
        assertEquals(40, param.getLevel())
        assertFalse(param.isEnabled())
        assertEquals("label", param.getLabel())
    }

    @Test
    fun `a table and a table row decode their columns' types and values`() {
        val table = TableDefinitionDecoder.decode(7, bytes {
            writeByte(1); writeByte(2)                                     // two columns
            writeByte(1 or 128); writeByte(1); writeShort(0); writeByte(1); writeInt(5) // column 1: an int, default 5
            writeByte(255); writeByte(0)
        })
        assertEquals(0, table.nodes!![1]!![0].id)
        assertArrayEquals(arrayOf<Any>(5), table.values!![1])

        val row = TableRowDecoder().readTableRow(6, bytes {
            writeByte(3); writeByte(2)                                      // two columns
            writeByte(0); writeByte(2); writeShort(0); writeShort(Node.STRING) // column 0: an int and a string
            writeByte(1); writeInt(12); text("twelve")                       // one field
            writeByte(255)
            writeByte(4); writeInt(77); writeByte(0)                           // table 77
        })
        assertEquals(77, row.getCount())
        assertEquals(Node.STRING, row.getColumnTypes()[0]!![1]!!.id)
        assertArrayEquals(arrayOf<Any?>(12, "twelve"), row.getColumnValues()[0])
    }
}
