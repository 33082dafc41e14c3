package org.lorvenor

import org.ClassInfo
import org.LinkTag
import org.objectweb.asm.tree.AbstractInsnNode
import org.objectweb.asm.tree.ClassNode
import org.objectweb.asm.tree.FieldInsnNode
import org.objectweb.asm.tree.InsnList
import org.objectweb.asm.tree.LdcInsnNode
import org.objectweb.asm.tree.MethodNode

// The program's thin model over ASM's tree nodes that the hook tools ([BindingResolver]) walk (CONCEPTS §9).

/** The classes the hook tools look at, by internal name. */
class ClassPool(nodes: List<ClassNode>) : Iterable<PoolClass> {
    val classes: Map<String, PoolClass>? = nodes.associate { it.name to PoolClass(it) }

    override fun iterator(): Iterator<PoolClass> = classes!!.values.iterator()
}

/** One class of a [ClassPool]: its methods and its fields ([infos]). */
class PoolClass(val node: ClassNode) {
    val methods: List<PoolMethod> = node.methods.map(::PoolMethod)
    val infos: List<ClassInfo>? = node.fields.map(::ClassInfo)
}

class PoolMethod(val node: MethodNode) {
    val name: String get() = node.name
    val instructions = InstructionList(node.instructions)
}

/** A method's instructions; [put] replaces one here and in ASM's list. */
class InstructionList(private val insns: InsnList) : AbstractList<Instruction>() {
    private val items: MutableList<Instruction> = insns.map { wrap(it) }.toMutableList().onEach { it.list = this }

    override val size: Int get() = items.size

    override fun get(index: Int): Instruction = items[index]

    fun put(old: Instruction, replacement: Instruction) {
        items[items.indexOf(old)] = replacement.also { it.list = this }
        insns.set(old.node, replacement.node)
    }

    internal fun before(insn: Instruction): Instruction? = items.getOrNull(items.indexOf(insn) - 1)

    private companion object {
        fun wrap(node: AbstractInsnNode): Instruction = when (node) {
            is FieldInsnNode -> FieldInsn(node)
            is LdcInsnNode -> LinkTag(node.cst, node)
            else -> Instruction(node)
        }
    }
}

open class Instruction(val node: AbstractInsnNode) {
    internal var list: InstructionList? = null

    fun opcode(): Int = node.opcode

    fun previous(): Instruction? = list?.before(this)
}

class FieldInsn(node: FieldInsnNode) : Instruction(node) {
    val owner: String get() = (node as FieldInsnNode).owner
    val name: String get() = (node as FieldInsnNode).name
    val desc: String get() = (node as FieldInsnNode).desc
}
