package org.lorvenor

import java.util.regex.Pattern
import org.AbstractInstruction
import org.Leaf

/*
 * What the class checks (RuleChecker, StaticFieldFinder, ObfuscatedStringValidator) share: one ClassCheck,
 * the results they report, the descriptor parser and the instruction queries they run over the model.
 */

/**
 * A check of the pool's classes. Each check answers for one class under its own name ([validate],
 * [verify], [hasStaticField]) and for the pool under another; [matches] asks whichever the check has.
 */
interface ClassCheck {
    fun validate(classNode: PoolClass, filter: Filter): Boolean = false

    fun validateTarget(classPool: ClassPool, filter: Filter): Boolean = CheckSupport.check(this, classPool, filter)

    fun verify(clazz: PoolClass, collector: ResultCollector): Boolean = false

    fun verifyContext(pool: ClassPool, collector: ResultCollector): Boolean = CheckSupport.check(this, pool, collector)

    fun delegateCheck(pool: ClassPool, target: Filter): Boolean = CheckSupport.check(this, pool, target)

    fun hasStaticField(node: PoolClass, target: Filter): Boolean = false

    fun matches(clazz: PoolClass, results: ResultCollector): Boolean =
        validate(clazz, results) || verify(clazz, results) || hasStaticField(clazz, results)
}

/** What a check found, in order, with the hook name it reports each under. */
open class ResultCollector {
    val found = mutableListOf<Pair<String, Any>>()

    fun onClass(name: String, clazz: PoolClass) {
        found += name to clazz
    }

    fun onMethod(name: String, clazz: PoolClass, method: PoolMethod) {
        found += name to method
    }

    fun onInstruction(name: String, instruction: Instruction) {
        found += name to instruction
    }

    fun put(name: String, instruction: Instruction) = onInstruction(name, instruction)
}

/** The rule and static-field checks' name for [ResultCollector]. */
typealias Filter = ResultCollector

object CheckSupport {
    /** The checks' shared tables are built when first read: nothing to prepare. */
    fun defaults() {}

    fun lookupStrings() {}

    /** True when the check matches a class of the pool. */
    fun check(check: ClassCheck, pool: ClassPool, results: ResultCollector): Boolean = pool.any { check.matches(it, results) }

    fun defaultCheck(check: ClassCheck, pool: ClassPool, results: ResultCollector): Boolean = check(check, pool, results)
}

/** The method-descriptor patterns [TagTextParser] reads: `(parameters)return` and one parameter type. */
object Lookups {
    private val descriptor = Pattern.compile("\\((.*)\\)(.*)")
    private val parameterType = Pattern.compile("(\\[*(?:[ZBCSIJFDV]|L[^;]+;))")

    val parser: TagTextParser get() = TagTextParser.instance

    fun descriptorPattern(): Pattern = descriptor

    fun typePattern(): Pattern = parameterType
}

object Parsers {
    val tagParser: TagTextParser get() = TagTextParser.instance
}

/** The name of an instruction's kind, from the name of its node ("FieldInsnNode" is "field"). */
object TagNames {
    fun lookup(tagName: String): String? =
        tagName.removeSuffix("Node").removeSuffix("Insn").lowercase().takeIf { it.isNotEmpty() }
}

/**
 * Finds instruction rows in a method: its instructions from [start] on, split at labels into straight runs,
 * each run's instructions of the selected opcodes as one group ([ANY] selects every instruction).
 */
class InstructionQuery {
    private var method: PoolMethod? = null
    private var start: Instruction? = null
    private var opcodes = IntArray(0)

    fun within(clazz: PoolClass, method: PoolMethod) = apply { this.method = method }

    fun from(insn: org.Annotation?) = apply { start = insn as? Instruction }

    fun matching(opcodes: IntArray) = apply { this.opcodes = opcodes }

    fun select(opcodes: IntArray) = matching(opcodes)

    fun find(): QueryResult {
        val all = method!!.instructions
        val rows = mutableListOf<MutableList<AbstractInstruction>>(mutableListOf())
        for (insn in all.drop(start?.let { all.indexOf(it) }?.coerceAtLeast(0) ?: 0)) {
            if (insn is Leaf) rows += mutableListOf<AbstractInstruction>() else rows.last() += insn
        }
        val selected = rows.map { row -> row.filter { ANY in opcodes || it.opcode() in opcodes } }
        return QueryResult(selected.filter { it.isNotEmpty() }.map { listOf(it) })
    }

    fun execute() = find()

    companion object {
        const val ANY = -5001
    }
}

class QueryResult(private val groups: List<List<List<AbstractInstruction>>>) : Iterable<List<List<AbstractInstruction>>> {
    fun results() = groups

    override fun iterator() = groups.iterator()
}

object Queries {
    val shared = QueryFactory
    val context = QueryContext
}

object QueryFactory {
    fun create() = InstructionQuery()

    fun query(clazz: PoolClass, method: PoolMethod, from: org.Annotation?) = InstructionQuery().within(clazz, method).from(from)
}

/** Where 006's string check reaches the query factory. */
object QueryContext {
    fun runeliteClient() = QueryFactory
}

/** A node of [TreeDumper]'s control-flow graph: one instruction and its edges. */
class Vertex(private val instruction: Instruction) {
    private val into = mutableListOf<Vertex>()
    private val out = mutableListOf<Vertex>()

    fun instruction(): Instruction = instruction

    fun incoming(): List<Vertex> = into

    fun outgoing(): List<Vertex> = out

    fun linkTo(to: Vertex) {
        if (to !in out) out += to
        if (this !in to.into) to.into += this
    }

    fun unlinkFrom(to: Vertex) {
        out -= to
        to.into -= this
    }

    /** The instruction's opcode and kind, with its edge counts when [edges]. */
    fun describe(edges: Boolean): String =
        "${instruction.opcode()} ${instruction.tagName()}" + if (edges) " in ${into.size} out ${out.size}\n" else ""
}

/** A call's two or three int arguments (006 [DeferredInvoker]); [thirdArg] is -1 for two. */
class CallDescriptor(private val first: Int, private val second: Int, private val third: Int = -1) {
    fun firstArg() = first
    fun secondArg() = second
    fun thirdArg() = third
}

object CallDescriptors {
    fun create(first: Int, second: Int) = CallDescriptor(first, second)

    fun createExtended(first: Int, second: Int, third: Int) = CallDescriptor(first, second, third)
}

fun ClientContext.descriptorFactory() = CallDescriptors
