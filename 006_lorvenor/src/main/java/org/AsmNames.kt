package org

// The bytecode names the hook tools import from `org`: ASM's own classes (CONCEPTS §9, list c).
typealias ClassReader = org.objectweb.asm.ClassReader
typealias ClassNode = org.objectweb.asm.tree.ClassNode
typealias FieldInsnNode = org.objectweb.asm.tree.FieldInsnNode
typealias MethodInsnNode = org.objectweb.asm.tree.MethodInsnNode
typealias InvokeDynamicInsnNode = org.objectweb.asm.tree.InvokeDynamicInsnNode
typealias Handle = org.objectweb.asm.Handle
typealias ConstantDynamic = org.objectweb.asm.ConstantDynamic
