package org.lorvenor

import org.objectweb.asm.tree.AbstractInsnNode

/** A field rule of [RuleIndexer]: owner class, field name and, if given, its descriptor. */
data class ClassRule(val className: String, val memberName: String, val memberDesc: String? = null)

/** A method rule of [RuleIndexer]: owner, name and, if given, the descriptor. */
data class MemberRule(val owner: String, val name: String, val desc: String? = null)

/** A field instruction that a [ClassRule] matched, in [className].[methodName]. */
data class ClassHit(val className: String, val methodName: String, val opcode: Int, val instruction: AbstractInsnNode)

/** An invocation that a [MemberRule] matched, in [className].[methodName]. */
data class RuleMatch(val className: String, val methodName: String, val opcode: Int, val instruction: AbstractInsnNode)

/** What [RuleIndexer.indexClasses] found, by rule. */
data class IndexResult(val classHits: Map<ClassRule, List<ClassHit>>, val memberHits: Map<MemberRule, List<RuleMatch>>)
