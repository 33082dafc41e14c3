package org.lorvenor

/** Finds a client member (field or method) by its hook name; [ClientReflector] reads through it. */
interface MemberLookup {
    fun findField(name: String): FieldHook?
    fun findMethod(name: String): MethodHook?
}

/** A hooked field: its owner class, its name, whether it is static, and its number multiplier. */
interface FieldHook {
    fun ownerName(): String
    fun fieldName(): String
    fun isStatic(): Boolean
    fun multiplier(): Number?
}

/** A hooked method; [trailingArgument] is the extra argument the client method expects last. */
interface MethodHook {
    fun ownerName(): String
    fun methodName(): String
    fun descriptor(): String
    fun isStatic(): Boolean
    fun trailingArgument(): TrailingArgument?
}

class TrailingArgument(private val value: Any?) {
    fun value(): Any? = value
}

/** Number multipliers: the inverse modulo 2^32 (005 [ModularMath]); a long multiplier's modulo 2^64. */
class Multipliers {
    fun inverse(multiplier: Number): Int = ModularMath.INSTANCE.reciprocalMod(multiplier.toLong())

    /** One Newton step lifts the inverse modulo 2^32 to one modulo 2^64. */
    fun inverse(multiplier: Long): Long = inverse(multiplier as Number).toLong().let { it * (2 - multiplier * it) }

    companion object {
        @JvmField val instance = Multipliers()
    }
}

/** The client's hooks by name, as the host hands them in; [ClientReflector.setContext] takes it. */
class HookTable(private val fields: Map<String, FieldHook>, private val methods: Map<String, MethodHook> = emptyMap()) : MemberLookup {
    override fun findField(name: String): FieldHook? = fields[name]
    override fun findMethod(name: String): MethodHook? = methods[name]
}

data class FieldEntry(val owner: String, val name: String, val static: Boolean, val multiplier: Number?) : FieldHook {
    override fun ownerName() = owner
    override fun fieldName() = name
    override fun isStatic() = static
    override fun multiplier() = multiplier
}

data class MethodEntry(val owner: String, val name: String, val descriptor: String, val static: Boolean, val trailing: TrailingArgument?) : MethodHook {
    override fun ownerName() = owner
    override fun methodName() = name
    override fun descriptor() = descriptor
    override fun isStatic() = static
    override fun trailingArgument() = trailing
}
