package org.lorvenor

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.objectweb.asm.Opcodes
import org.objectweb.asm.tree.ClassNode
import org.objectweb.asm.tree.FieldInsnNode
import org.objectweb.asm.tree.InsnNode
import org.objectweb.asm.tree.IntInsnNode
import org.objectweb.asm.tree.JumpInsnNode
import org.objectweb.asm.tree.LabelNode
import org.objectweb.asm.tree.MethodNode
import org.objectweb.asm.tree.VarInsnNode

class HookChecksTest {
    private fun pool(vararg methods: MethodNode) = ClassPool(listOf(ClassNode().apply {
        name = "gen/Client"; superName = "java/lang/Object"; this.methods.addAll(methods)
    }))

    private fun field(opcode: Int, name: String, desc: String = "") = FieldInsnNode(opcode, "gen/Client", name, desc)

    @Test
    fun stringCheckReportsTheStoresAndReadsItsRulesDescribe() {
        // The method it looks for is named by a hidden string: the test hands the check that name.
        val check = ObfuscatedStringValidator()
        ObfuscatedStringValidator::class.java.getDeclaredField("owner").apply { isAccessible = true }.set(check, "(I)V")
        val method = MethodNode(Opcodes.ACC_STATIC, "(I)V", "(I)V", null, null).apply {
            instructions.add(VarInsnNode(Opcodes.ALOAD, 0))
            listOf("a", "b").forEach { instructions.add(field(Opcodes.PUTSTATIC, it)) }
            instructions.add(LabelNode())
            instructions.add(InsnNode(Opcodes.FALOAD))
            (1..6).forEach { instructions.add(field(Opcodes.PUTSTATIC, "s$it")) }
            instructions.add(LabelNode())
            instructions.add(IntInsnNode(Opcodes.SIPUSH, 5))
            (1..3).forEach { instructions.add(field(Opcodes.GETSTATIC, "g$it")) }
        }
        val results = ResultCollector()
        assertTrue(check.verifyContext(pool(method), results))
        // The hook names it reports under are hidden strings; what it found comes in order.
        val found = results.found.map { it.second }
        assertEquals(listOf("(I)V", "b", "s3", "g1", "g3"), found.map { (it as? PoolMethod)?.name ?: (it as FieldInsn).name })

        // Without the third row (no reads after the push) the class does not match.
        method.instructions.remove(method.instructions.last)
        assertFalse(check.verifyContext(pool(method), ResultCollector()))
    }

    @Test
    fun descriptorsParseIntoReturnAndParameterTypes() {
        val parser = Lookups.parser
        assertEquals("V", parser.returnTypeOf("(ILjava/lang/String;[J)V"))
        assertEquals(listOf("I", "Ljava/lang/String;", "[J"), parser.parameterTypesOf("(ILjava/lang/String;[J)V"))
        assertTrue(parser.matchesKey("(I)V", "(I)V"))
        assertFalse(parser.matchesKey("(I)V", "(J)V"))
        assertFalse(parser.matchesKey("plain", "text"))
        assertEquals(null, parser.parametersOf("no descriptor"))
    }

    @Test
    fun treeDumperFollowsLinksForward() {
        val label = LabelNode()
        val method = MethodNode(Opcodes.ACC_STATIC, "m", "()V", null, null).apply {
            instructions.add(JumpInsnNode(Opcodes.GOTO, label)); instructions.add(InsnNode(Opcodes.NOP)); instructions.add(label)
        }
        val insns = pool(method).single().methods.single().instructions
        val dumper = TreeDumper()
        TreeDumper.setNodes(dumper, mutableMapOf())
        val (jump, nop, target) = insns
        assertSame(target, (jump as org.Branch).target)
        dumper.vertexFor(jump).linkTo(dumper.vertexFor(target))
        assertTrue(dumper.canReachNodes(jump, target))
        assertFalse(dumper.canReachNodes(target, jump))
        assertFalse(dumper.canReachNodes(jump, nop))
        // Each instruction asked about has its vertex; the dump gives one line each.
        assertEquals(3, dumper.dump(null).lines().count { it.isNotEmpty() })
    }
}
