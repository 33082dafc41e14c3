package org

// The bytecode names the hook tools import from `org`: ASM's own classes (CONCEPTS §9, list c).
typealias ClassReader = org.objectweb.asm.ClassReader
typealias ClassNode = org.objectweb.asm.tree.ClassNode
typealias FieldInsnNode = org.objectweb.asm.tree.FieldInsnNode
typealias MethodInsnNode = org.objectweb.asm.tree.MethodInsnNode
typealias InvokeDynamicInsnNode = org.objectweb.asm.tree.InvokeDynamicInsnNode
typealias Handle = org.objectweb.asm.Handle
typealias ConstantDynamic = org.objectweb.asm.ConstantDynamic

/** A field of a pool class; [extra] is its constant value. */
class ClassInfo(val node: org.objectweb.asm.tree.FieldNode) {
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
