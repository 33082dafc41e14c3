package org

import org.lorvenor.PoolClass
import org.lorvenor.PoolMethod
import org.objectweb.asm.tree.AbstractInsnNode
import org.objectweb.asm.tree.FieldInsnNode
import org.objectweb.asm.tree.FrameNode
import org.objectweb.asm.tree.IincInsnNode
import org.objectweb.asm.tree.IntInsnNode
import org.objectweb.asm.tree.JumpInsnNode
import org.objectweb.asm.tree.LabelNode
import org.objectweb.asm.tree.LineNumberNode
import org.objectweb.asm.tree.MethodInsnNode
import org.objectweb.asm.tree.TryCatchBlockNode
import org.objectweb.asm.tree.TypeInsnNode

/*
 * The hook checks' names for the program's model over ASM's tree: the classes, methods and
 * instructions of org.lorvenor's ClassPool, each kind of instruction under the name the checks give it.
 */

typealias ObfuscatedClass = PoolClass
typealias ObfuscatedMethod = PoolMethod
typealias AbstractInstruction = org.lorvenor.Instruction
typealias FieldRef = org.lorvenor.FieldInsn

/** What the checks read of any instruction: its tag (the opcode) and the name of its kind. */
interface Annotation {
    val tag: Int

    fun tagName(): String

    fun opcode(): Int
}

/** An interface a class implements, by its internal name. */
class TypeName(val name: String)

/** A member instruction (field or method): its owner, name ([label]) and descriptor ([value]). */
open class Instruction(node: AbstractInsnNode) : AbstractInstruction(node) {
    val owner: String get() = (node as? FieldInsnNode)?.owner ?: (node as MethodInsnNode).owner
    open val name: String get() = (node as MethodInsnNode).name
    val label: String get() = name
    val value: String get() = (node as? FieldInsnNode)?.desc ?: (node as MethodInsnNode).desc
    val descriptor: String get() = value

    /** The member's name and descriptor. */
    val text: String get() = name + value
}

/** A type instruction (NEW, CHECKCAST, ...): its type. */
class ValueTag(node: TypeInsnNode) : AbstractInstruction(node) {
    val desc: String get() = (node as TypeInsnNode).desc
    val value: String get() = desc
}

/** A local-variable increment: its amount. */
class CountTag(node: IincInsnNode) : AbstractInstruction(node) {
    val count: Int get() = (node as IincInsnNode).incr
}

/** A push of a small constant: its value. */
class Annotated(node: IntInsnNode) : AbstractInstruction(node) {
    val value: Int get() = (node as IntInsnNode).operand
    val text: String get() = value.toString()
}

/** A jump: the instruction it goes to. */
class Branch(node: JumpInsnNode) : AbstractInstruction(node) {
    val target: AbstractInstruction? get() = list?.of((node as JumpInsnNode).label)
}

/** A label, a line number and a stack-map frame. */
class Leaf(node: LabelNode) : AbstractInstruction(node)
class Segment(node: LineNumberNode) : AbstractInstruction(node)
class FrameTag(node: FrameNode) : AbstractInstruction(node)

/** A try-catch block of a method: the instructions it covers, its handler and the type it catches (null: any). */
class Range(val start: AbstractInstruction?, val end: AbstractInstruction?, val target: AbstractInstruction, val skip: String?) {
    companion object {
        fun of(block: TryCatchBlockNode, method: PoolMethod) = method.instructions.let {
            Range(it.of(block.start), it.of(block.end), it.of(block.handler)!!, block.type)
        }
    }
}

/** A field of a pool class; [extra] is its constant value. */
class PoolField(val node: org.objectweb.asm.tree.FieldNode) {
    val name: String get() = node.name
    val desc: String get() = node.desc
    val access: Int get() = node.access
    val extra: Any? get() = node.value
}

/** A constant load (LDC) in the hook tools' model; BindingResolver puts one in place of a static read. */
class LinkTag(value: Any?, node: org.objectweb.asm.tree.AbstractInsnNode = org.objectweb.asm.tree.LdcInsnNode(value)) :
    org.lorvenor.Instruction(node) {
    /** A constant is never null. */
    val value: Any = value as Any

    /** The hook checks' name for [value]. */
    val target: Any get() = value
}
