package org.lorvenor

import org.PoolField
import org.LinkTag
import org.TypeName
import org.objectweb.asm.Type
import org.objectweb.asm.tree.AbstractInsnNode
import org.objectweb.asm.tree.AnnotationNode
import org.objectweb.asm.tree.FieldNode
import org.objectweb.asm.tree.FrameNode
import org.objectweb.asm.tree.IincInsnNode
import org.objectweb.asm.tree.InnerClassNode
import org.objectweb.asm.tree.IntInsnNode
import org.objectweb.asm.tree.JumpInsnNode
import org.objectweb.asm.tree.LabelNode
import org.objectweb.asm.tree.LineNumberNode
import org.objectweb.asm.tree.LocalVariableNode
import org.objectweb.asm.tree.MethodInsnNode
import org.objectweb.asm.tree.TryCatchBlockNode
import org.objectweb.asm.tree.TypeAnnotationNode
import org.objectweb.asm.tree.TypeInsnNode
import org.objectweb.asm.tree.ClassNode
import org.objectweb.asm.tree.FieldInsnNode
import org.objectweb.asm.tree.InsnList
import org.objectweb.asm.tree.LdcInsnNode
import org.objectweb.asm.tree.MethodNode

// The program's thin model over ASM's tree nodes that the hook tools ([BindingResolver], the class checks,
// [TreeDumper]) walk; the checks' `org.*` names are in org/HookModel.kt.

/** The classes the hook tools look at, by internal name. */
class ClassPool(nodes: List<ClassNode>) : Iterable<PoolClass> {
    val classes: Map<String, PoolClass>? = nodes.associate { it.name to PoolClass(it) }

    override fun iterator(): Iterator<PoolClass> = classes!!.values.iterator()
}

/** One class of a [ClassPool] (the hook checks' `org.ObfuscatedClass`): its methods and its fields ([infos]). */
class PoolClass(val node: ClassNode) {
    val methods: List<PoolMethod> = node.methods.map(::PoolMethod)
    val infos: List<PoolField>? = node.fields.map(::PoolField)
    val name: String get() = node.name
    val access: Int get() = node.access
    val interfaces: MutableList<org.TypeName> = node.interfaces.mapTo(mutableListOf(), ::TypeName)

    /** Its fields, as the rule check counts them. */
    val entries: List<PoolField>? get() = infos
    val fields: MutableList<FieldNode>? get() = node.fields
    val signatures: MutableList<String>? = listOfNotNull(node.signature).toMutableList()
    val annotations: MutableList<AnnotationNode>? get() = node.visibleAnnotations
    val innerClasses: MutableList<InnerClassNode>? get() = node.innerClasses
    val innerClassInfos: MutableList<InnerClassNode>? get() = node.innerClasses
    val outerNames: MutableList<String>? = listOfNotNull(node.outerClass).toMutableList()

    /** The classes a dump clears: this one. */
    val classes: List<PoolClass> get() = listOf(this)
}

/** One method of a pool class (the hook checks' `org.ObfuscatedMethod`). */
class PoolMethod(val node: MethodNode) {
    val name: String get() = node.name
    val desc: String get() = node.desc
    val access: Int get() = node.access
    val instructions = InstructionList(node.instructions)

    /** The method's instruction list, as the tree dump starts from it. */
    val root: InstructionList get() = instructions
    val exceptions: MutableList<String>? get() = node.exceptions
    val parameterTypes: MutableList<Type>? = Type.getArgumentTypes(node.desc).toMutableList()
    val typeAnnotations: MutableList<TypeAnnotationNode>? get() = node.visibleTypeAnnotations
    val localVariables: MutableList<LocalVariableNode>? get() = node.localVariables
    val parameterAnnotations: List<MutableList<AnnotationNode>?>? get() = node.visibleParameterAnnotations?.toList()
    val visibleAnnotations: List<MutableList<Any>?>? get() = node.visibleAnnotations?.map { it.values }
    val tryCatchBlocks: MutableList<TryCatchBlockNode>? get() = node.tryCatchBlocks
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

    /** The instruction that wraps [node] in this list. */
    fun of(node: AbstractInsnNode?): Instruction? = items.firstOrNull { it.node === node }

    internal fun after(insn: Instruction): Instruction? = items.getOrNull(items.indexOf(insn) + 1)

    /** Empties the method's instructions. */
    fun clear() {
        items.clear()
        insns.clear()
    }

    private companion object {
        fun wrap(node: AbstractInsnNode): Instruction = when (node) {
            is FieldInsnNode -> FieldInsn(node)
            is LdcInsnNode -> LinkTag(node.cst, node)
            is MethodInsnNode -> org.Instruction(node)
            is TypeInsnNode -> org.ValueTag(node)
            is IincInsnNode -> org.CountTag(node)
            is IntInsnNode -> org.Annotated(node)
            is JumpInsnNode -> org.Branch(node)
            is LabelNode -> org.Leaf(node)
            is LineNumberNode -> org.Segment(node)
            is FrameNode -> org.FrameTag(node)
            else -> Instruction(node)
        }
    }
}

open class Instruction(val node: AbstractInsnNode) : org.Annotation {
    internal var list: InstructionList? = null

    override fun opcode(): Int = node.opcode

    fun previous(): Instruction? = list?.before(this)

    fun next(): Instruction? = list?.after(this)

    /** Instructions stand flat in their method: none has a parent. */
    fun parent(): Instruction? = null

    /** The check's tag of an instruction is its opcode. */
    override val tag: Int get() = node.opcode

    override fun tagName(): String = node.javaClass.simpleName
}

/** A field instruction (the hook checks' `org.FieldRef`). */
class FieldInsn(node: FieldInsnNode) : org.Instruction(node) {
    override val name: String get() = (node as FieldInsnNode).name
    val desc: String get() = (node as FieldInsnNode).desc
}
