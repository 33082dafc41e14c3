package org.lorvenor

import org.lorvenor.api.wrappers.WInterface

// Types that the switch maps, holders, hash-table walkers and API contracts of this package name, each with only
// what their own lines use. Nothing else calls those; they load and compile.

/** Who may change a value (switch map [AccessModeMap]). */
enum class AccessMode { ALWAYS, READ_ONLY, NEVER }

/** Where the game login stands (switch map [LoginStateMaps]). */
enum class LoginState { LoginScreen, WelcomeScreen, Ingame, Unknown }

/** The login screen's answers (switch map [LoginStateMaps]). */
enum class LoginResult {
    ENTER, FRESH_START_WORLD, FRESH_START_PLAYER, BETA_WORLD, ALREADY_LOGGED_IN, AUTHENTICATOR, DISCONNECTED,
    LOCKED, BANNED, CONNECTING, INVALID_SKILL_TOTAL, INVALID, TOO_MANY_ATTEMPTS, JAGEX_ACCOUNT_FAILED,
    LOGIN_LIMIT_EXCEEDED, STANDING_IN_MEMBERS, NOT_MEMBER, PVP_WORLD, UPDATED, UPDATE_IN_PROGRESS, NO_REPLY,
    SERVER_OFFLINE, BOT_BUSTING_WORLD, WORLD_FULL, PLAY_NOW, SET_DATE_OF_BIRTH, ACCEPT_DOCUMENTS_PROMPT,
    ERROR_CONNECTING, TIMED_OUT
}

/** A bit of a flag word ([FlagUtil.toFlagSet]); no part names a flag, so none is declared. */
enum class Flag(val mask: Int)

/** The sealed family of [SentinelB]; no part names another member. */
sealed class State

/** Who hears an [EventSink]'s registrations and dispatches. */
interface SinkListener

interface DispatchTarget

/** A menu action a [MenuTarget] creates for an opcode. */
interface MenuAction

/** The element type of the client-state array [RandomUtils] tests. */
interface ApiContext

/** The handle [SharedRegistry] holds. */
class RegistryHandle

/** The element type of the slot arrays [SlotPool] and [HashLookup] test. */
class Slot

/**
 * A hash table of buckets ([HashLookup]): each bucket's head is the sentinel of a circular chain, and a chain
 * ends where it comes back to its head.
 */
interface Bucketed {
    fun getEntries(): List<ChildEntry>?
}

/** A table whose chains [SlotPool.chainIterator] walks. */
interface NodeTable : Bucketed

/** A node of a bucket chain: its key, the next node, and the node it stands for (the same identity ends a chain). */
interface ChildEntry {
    fun getKey(): Long
    fun getNext(): ChildEntry?
    fun getNode(): ChildEntry
    fun getIdentity(): Long
}

/** Every entry of a [Bucketed] table, bucket by bucket, each chain from its head's next node back to its head. */
open class BucketIterator(table: Bucketed) : Iterator<ChildEntry> {
    private val entries = table.getEntries().orEmpty().flatMap { head ->
        generateSequence(head.getNext()) { it.getNext() }
            .takeWhile { it.getNode().getIdentity() != head.getNode().getIdentity() }.toList()
    }.iterator()

    override fun hasNext() = entries.hasNext()
    override fun next() = entries.next()
}

class ChainIterator(table: NodeTable) : BucketIterator(table)

/** The key table [TableDecoder] tests (null keeps the string table of [TableColumnDecoder] unset). */
object CacheState {
    @JvmStatic
    fun getKeyTable(): IntArray? = null
}

/** The scene's base tile ([PositionUtils]' `region()`): where the loaded scene starts, in world tiles. */
class SceneBase(private val client: net.runelite.api.Client) {
    fun baseX(): Int = client.baseX
    fun baseY(): Int = client.baseY
}

fun ClientContext.region(): SceneBase = SceneBase(getRuneliteClient())

/** The client widget under a [WInterface], as [ComponentNode.matches] reads it: its slot is its index in its parent. */
class WrappedWidget(val slot: Int)

val WInterface.wrapped: WrappedWidget get() = WrappedWidget(index)
