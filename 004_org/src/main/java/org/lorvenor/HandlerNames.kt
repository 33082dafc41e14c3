package org.lorvenor

/*
 * The request-handler copies' types (003 TaskFactory, 004 Presenter, 006 Provider = 001 ScriptHandler)
 * that no part holds. No part implements those handlers; their results and the coded-error
 * bases take the shape of 001's (Command, BaseEntry).
 */

/** 004's and 003's names nested here, where the package already holds another class of the name. */
object Results {
    /** 004's result of a handler (`ValueResult`, `IdentifiedValue`). */
    interface Holder<T>

    /** 004's base of a coded error (`ErrorCode`). */
    abstract class Outcome(marker: Any?) : BaseEntry(marker)

    /** 003's base of a coded error (`IdNamePair`). */
    abstract class Token(marker: Any?) : BaseEntry(marker)
}

/** 004's name for the input a handler gets ([TaskInput]). */
open class PresenterScope : TaskInput()

/** 006's handler result. */
interface Feature
