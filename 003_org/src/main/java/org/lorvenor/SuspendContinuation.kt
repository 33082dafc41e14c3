@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package org.lorvenor

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SuspendContinuation(
    private val owner: CoroutineRunner,
    prev: Continuation<Any?>
) : ContinuationImpl(prev) {

    var state: Int = 0
    var savedFirst: Any? = null
    var savedSecond: Any? = null
    var savedThird: Any? = null
    var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Setting the sign bit marks the frame as resumed while keeping the low bits; for example,
        // state 2 becomes Int.MIN_VALUE + 2.
        this.state = this.state or Int.MIN_VALUE
        return CoroutineRunner.execute(owner, null, this)
    }
}
