package org.lorvenor

import org.objectweb.asm.ClassReader
import org.objectweb.asm.ConstantDynamic
import org.objectweb.asm.Handle
import org.objectweb.asm.tree.ClassNode
import org.objectweb.asm.tree.FieldInsnNode
import org.objectweb.asm.tree.InvokeDynamicInsnNode
import org.objectweb.asm.tree.MethodInsnNode

//Handles the scanning
object RuleIndexer {

    /**
     * Scans the methods of a class and builds an IndexResult given the provided ClassRules and MemberRules.
     * A rule without a descriptor matches any descriptor.
     *
     * @param classOrResource the bytes of the class to scan
     * @param classRules rules matched against field instructions
     * @param memberRules rules matched against method invocations and invokedynamic bootstrap handles
     * @return an IndexResult object containing all the hits
     */
    fun indexClasses(
        classOrResource: ByteArray, // Input
        classRules: List<ClassRule> = emptyList(),
        memberRules: List<MemberRule> = emptyList()
    ): IndexResult {
        //Class Rule specific stuff
        val classHits = mutableMapOf<ClassRule, MutableList<ClassHit>>()
        val memberHits = mutableMapOf<MemberRule, MutableList<RuleMatch>>()

        val reader = ClassReader(classOrResource)
        val classNode = ClassNode()
        reader.accept(classNode, ClassReader.EXPAND_FRAMES)

        //Need to iterate all the Instructions
        for (method in classNode.methods) {
            for (instruction in method.instructions) {
                when (instruction.opcode) {
                    178, // GETSTATIC
                    180, // GETFIELD
                    181, // PUTFIELD
                    179 -> { // PUTSTATIC
                        val insn = instruction as FieldInsnNode
                        for (rule in classRules) {
                            if (rule.className != insn.owner) continue //Owner has to match
                            if (rule.memberName != insn.name) continue //Name match
                            if (rule.memberDesc != null && rule.memberDesc != insn.desc) continue //Desc match

                            classHits.getOrPut(rule) { mutableListOf() }
                                .add(ClassHit(classNode.name, method.name, insn.opcode, insn))
                        }
                    }

                    184, // INVOKESTATIC
                    183, // INVOKESPECIAL
                    185, // INVOKEINTERFACE
                    182 -> { // INVOKEVIRTUAL
                        val insn = instruction as MethodInsnNode
                        for (rule in memberRules) {
                            if (rule.owner != insn.owner) continue
                            if (rule.name != insn.name) continue
                            if (rule.desc != null && rule.desc != insn.desc) continue

                            memberHits.getOrPut(rule) { mutableListOf() }
                                .add(RuleMatch(classNode.name, method.name, insn.opcode, insn))
                        }
                    }

                    186 -> { // INVOKEDYNAMIC
                        val insn = instruction as InvokeDynamicInsnNode
                        for (rule in memberRules) {
                            // The bootstrap method itself
                            if (rule.owner == insn.bsm.owner && rule.name == insn.bsm.name &&
                                (rule.desc == null || rule.desc == insn.bsm.desc)
                            ) {
                                memberHits.getOrPut(rule) { mutableListOf() }
                                    .add(RuleMatch(classNode.name, method.name, insn.opcode, insn))
                            }

                            // Handles among the bootstrap arguments, including those nested in constant dynamics
                            val pending = mutableListOf<Any>()
                            pending.addAll(insn.bsmArgs)
                            while (pending.isNotEmpty()) {
                                val arg = pending.removeFirst()
                                if (arg is Handle) {
                                    if (rule.owner != arg.owner) continue
                                    if (rule.name != arg.name) continue
                                    if (rule.desc != null && rule.desc != arg.desc) continue

                                    memberHits.getOrPut(rule) { mutableListOf() }
                                        .add(RuleMatch(classNode.name, method.name, insn.opcode, insn))
                                } else if (arg is ConstantDynamic) {
                                    for (i in 0 until arg.bootstrapMethodArgumentCount) {
                                        pending.add(arg.getBootstrapMethodArgument(i))
                                    }

                                    if (rule.owner != arg.bootstrapMethod.owner) continue
                                    if (rule.name != arg.bootstrapMethod.name) continue
                                    if (rule.desc != null && rule.desc != arg.bootstrapMethod.desc) continue

                                    memberHits.getOrPut(rule) { mutableListOf() }
                                        .add(RuleMatch(classNode.name, method.name, insn.opcode, insn))
                                }
                            }
                        }
                    }
                }
            }
        }

        return IndexResult(classHits, memberHits)
    }
}
