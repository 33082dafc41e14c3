package org.lorvenor

import kotlin.jvm.internal.Ref
import org.lorvenor.script.FakeScriptImpl

/** The fake script handed to a classic script; its flags are shared with the host. */
class FakeScriptBridge(
    val host: PaintableWidget,
    private val paused: Ref.BooleanRef,
    private val blocking: Ref.BooleanRef,
    private val paintingsDirty: Ref.BooleanRef,
) : FakeScriptImpl {
    override fun isRunning(): Boolean {
        return !paused.element
    }

    override fun setPaused(value: Boolean) {
        paused.element = value
    }

    override fun setEventBlockingOverride(value: Boolean) {
        blocking.element = value
    }

    override fun setPaintingsNeedsUpdated() {
        paintingsDirty.element = true
    }
}
