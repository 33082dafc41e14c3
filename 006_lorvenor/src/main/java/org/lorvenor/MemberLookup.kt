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

/** Number multipliers: the inverse modulo 2^32 (005 [ModularMath]). */
class Multipliers {
    fun inverse(multiplier: Number): Int = ModularMath.INSTANCE.reciprocalMod(multiplier.toLong())

    companion object {
        @JvmField val instance = Multipliers()
    }
}
