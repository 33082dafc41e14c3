package org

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
