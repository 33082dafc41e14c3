package org.lorvenor

import java.math.BigInteger
import java.nio.file.Files
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassVisitor
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.MethodVisitor
import org.objectweb.asm.Opcodes

class HookTarget {
    @JvmField var score = 0
    @JvmField var total = 0L
    fun add(a: Int, trailing: Int) = a + trailing
}

class BytecodeTest {
    private fun answerClass(text: String): ByteArray = ClassWriter(0).apply {
        visit(Opcodes.V17, Opcodes.ACC_PUBLIC, "gen/Answer", null, "java/lang/Object", null)
        visitMethod(Opcodes.ACC_PUBLIC or Opcodes.ACC_STATIC, "value", "()Ljava/lang/String;", null, null).apply {
            visitLdcInsn(text); visitInsn(Opcodes.ARETURN); visitMaxs(1, 0); visitEnd()
        }
        visitEnd()
    }.toByteArray()

    @Test
    fun unmappedNamesStayAndAKeyIsLookedUpByItsHash() {
        assertEquals("Lclient/Widget;", SymbolMapper.remapDescriptor("Lclient/Widget;"))
        assertEquals("score", mapping.NameMapper.mapFieldName(HookTarget::class.java, "score"))
        // The digest, charset and separator names are hidden strings: the test hands them in.
        fun set(name: String, value: Any?) = SymbolMapper::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        val digest = MessageDigest.getInstance("SHA-1")
        listOf("digest" to digest, "charsetName" to "UTF-8", "separator" to "#", "salt" to "s",
            "mappingCache" to ConcurrentHashMap<Any, Any>(), "digestToName" to ConcurrentHashMap<Any, Any>()).forEach { set(it.first, it.second) }
        try {
            val xor = SymbolMapper::class.java.getDeclaredMethod("xorWithKey", String::class.java, String::class.java).apply { isAccessible = true }
            val table = SymbolMapper::class.java.getDeclaredField("digestToName").apply { isAccessible = true }.get(null) as ConcurrentHashMap<Any, Any>
            table[BigInteger(digest.digest("client/Widget#".toByteArray()))] = xor.invoke(null, "client/Widget#", "ab")
            assertEquals("[Lab;", SymbolMapper.remapDescriptor("[Lclient/Widget;"))
            assertEquals("client.Other", SymbolMapper.remapDescriptor("client.Other"))
            // Threads sharing the one digest each get their own key's hash.
            val want = List(4) { xor.invoke(null, "k$it", "abcd") }
            val wrong = java.util.concurrent.atomic.AtomicInteger()
            List(4) { n -> Thread { repeat(5000) { if (runCatching { xor.invoke(null, "k$n", "abcd") }.getOrNull() != want[n]) wrong.incrementAndGet() } }.apply { start() } }.forEach { it.join() }
            assertEquals(0, wrong.get())
        } finally {
            set("digest", null)
        }
    }

    @Test
    fun part002MapperGivesEachThreadItsOwnKeysName() {
        fun set(name: String, value: Any?) = HashedNameRemapper::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        val digest = MessageDigest.getInstance("SHA-1")
        val table = ConcurrentHashMap<Any, Any>()
        listOf("digest" to digest, "charsetName" to "UTF-8", "separator" to "#", "saltBytes" to "s",
            "resolvedCache" to ConcurrentHashMap<Any, Any>(), "hashToName" to table).forEach { set(it.first, it.second) }
        val xor = HashedNameRemapper::class.java.getDeclaredMethod("xorWithDigest", String::class.java, String::class.java).apply { isAccessible = true }
        val keys = (1..3000).map { "k$it" }
        for (k in keys) table[BigInteger(digest.digest("$k#".toByteArray()))] = xor.invoke(null, "$k#", "n$k")
        val wrong = java.util.concurrent.atomic.AtomicInteger()
        try {
            (0..3).map { t -> kotlin.concurrent.thread { for (k in keys.drop(t * 750).take(750)) if (HashedNameRemapper.remapDescriptor(k) != "n$k") wrong.incrementAndGet() } }.forEach { it.join() }
        } finally {
            set("digest", null)
        }
        assertEquals(0, wrong.get())
    }

    @Test
    fun patchingLoaderDefinesTheTransformedClass() {
        val dir = Files.createTempDirectory("classes")
        Files.createDirectories(dir.resolve("gen"))
        Files.write(dir.resolve("gen/Answer.class"), answerClass("before"))
        val loader = object : ByteTransformingClassLoader(arrayOf(dir.toUri().toURL()), null) {
            override fun transform(str: String, bArr: ByteArray): ByteArray {
                val writer = ClassWriter(0)
                ClassReader(bArr).accept(object : ClassVisitor(Opcodes.ASM9, writer) {
                    override fun visitMethod(a: Int, n: String?, d: String?, s: String?, e: Array<out String>?): MethodVisitor =
                        object : MethodVisitor(Opcodes.ASM9, super.visitMethod(a, n, d, s, e)) {
                            override fun visitLdcInsn(value: Any?) = super.visitLdcInsn(if (value == "before") "after" else value)
                        }
                }, 0)
                return writer.toByteArray()
            }
        }
        assertEquals("after", loader.loadClass("gen.Answer").getMethod("value").invoke(null))
    }

    @Test
    fun reflectionByHookNameAppliesTheMultiplier() {
        val owner = HookTarget::class.java.name.replace('.', '/')
        val reflector = ClientReflector()
        val fields = mapOf("score" to FieldEntry(owner, "score", false, -1640531527), "total" to FieldEntry(owner, "total", false, -7046029254386353131L),
            "even" to FieldEntry(owner, "score", false, 6))
        reflector.setContext(HookTable(fields, mapOf("add" to MethodEntry(owner, "add", "(II)I", false, TrailingArgument(40)))), javaClass.classLoader)
        val target = HookTarget().apply { score = 5 }
        assertEquals(5 * -1640531527, reflector.getFieldValue<Int>("score", target))
        reflector.setFieldValue("score", target, 1234)
        assertEquals(1234, reflector.getFieldValue<Int>("score", target))
        // A long field under an odd 64-bit multiplier reads back what was written.
        reflector.setFieldValue("total", target, 1000L)
        assertEquals(1000L, target.total * -7046029254386353131L)
        assertEquals(1000L, reflector.getFieldValue<Long>("total", target))
        assertThrows(IllegalArgumentException::class.java) { reflector.setFieldValue("even", target, 1) }
        // Division modulo 2^32 keeps the numerator's sign: 7 * -3 = -21.
        assertEquals(-3L, ModularMath.INSTANCE.divideModulo(-21, 7))
        assertEquals(42, reflector.invokeMethod<Int>("add", target, 2))
    }

    @Test
    fun indexerFindsTheFieldsAndCallsItsRulesDescribe() {
        val bytes = ClassWriter(0).apply {
            visit(Opcodes.V17, Opcodes.ACC_PUBLIC, "gen/User", null, "java/lang/Object", null)
            visitMethod(Opcodes.ACC_PUBLIC or Opcodes.ACC_STATIC, "run", "()V", null, null).apply {
                visitFieldInsn(Opcodes.GETSTATIC, "client/Game", "tick", "I")
                visitFieldInsn(Opcodes.PUTSTATIC, "client/Game", "tick", "I")
                visitMethodInsn(Opcodes.INVOKESTATIC, "client/Game", "draw", "()V", false)
                visitInsn(Opcodes.RETURN); visitMaxs(1, 0); visitEnd()
            }
            visitEnd()
        }.toByteArray()
        val tick = ClassRule("client/Game", "tick")
        val draw = MemberRule("client/Game", "draw", "()V")
        val other = MemberRule("client/Game", "draw", "(I)V")
        val result = RuleIndexer.indexClasses(bytes, listOf(tick), listOf(draw, other))
        assertEquals(listOf(Opcodes.GETSTATIC, Opcodes.PUTSTATIC), result.classHits[tick]!!.map { it.opcode })
        assertEquals("run", result.memberHits[draw]!!.single().methodName)
        assertEquals(null, result.memberHits[other])
    }

    @Test
    fun inlinerReplacesAReadOfAKnownConstant() {
        val node = org.objectweb.asm.tree.ClassNode()
        ClassReader(ClassWriter(0).apply {
            visit(Opcodes.V17, Opcodes.ACC_PUBLIC, "gen/Consts", null, "java/lang/Object", null)
            visitField(Opcodes.ACC_STATIC or Opcodes.ACC_FINAL, "LIMIT", "I", null, 593).visitEnd()
            visitField(Opcodes.ACC_STATIC, "count", "I", null, null).visitEnd()
            visitMethod(Opcodes.ACC_STATIC, "read", "()I", null, null).apply {
                visitFieldInsn(Opcodes.GETSTATIC, "gen/Consts", "LIMIT", "I")
                visitFieldInsn(Opcodes.GETSTATIC, "gen/Consts", "count", "I")
                visitInsn(Opcodes.IADD); visitInsn(Opcodes.IRETURN); visitMaxs(2, 0); visitEnd()
            }
            visitEnd()
        }.toByteArray()).accept(node, 0)
        val pool = ClassPool(listOf(node))
        assertEquals(true, BindingResolver().test(pool))
        val read = node.methods.single { it.name == "read" }.instructions
        assertEquals(593, (read.first as org.objectweb.asm.tree.LdcInsnNode).cst)
        assertEquals("count", (read.first.next as org.objectweb.asm.tree.FieldInsnNode).name)
    }
}
