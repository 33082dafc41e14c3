/*
 * Holds seven optional Kotlin function handlers: a tick handler taking a Long, five no-argument
 * lifecycle handlers, and an AWT event handler that returns a Boolean. Each handler is a plain
 * mutable field with a getter and setter, and it stays null until its setter is called, so readers
 * must check for null before invoking one.
 */
package org.lorvenor;

import java.awt.AWTEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class Callbacks {
    public static final int VERSION = 8;

    /**
     * Declared with a wildcard so a handler accepting any supertype of Long, such as a Function1
     * over Number or Object, can be stored.
     */
    private Function1<? super Long, Unit> onTick;
    private Function0<Unit> onStart;
    private Function0<Unit> onStop;
    private Function0<Unit> onPause;
    private Function0<Unit> onResume;
    private Function0<Unit> onClose;
    private Function1<? super AWTEvent, Boolean> onEvent;

    /**
     * The raw cast narrows the stored wildcard type to Function1 over Long for callers; it is
     * unchecked, and it holds because any stored handler accepts a Long.
     */
    public final Function1<Long, Unit> getOnTick() {
        return (Function1)this.onTick;
    }

    public final void setOnTick(Function1<? super Long, Unit> handler) {
        this.onTick = handler;
    }

    public final Function0<Unit> getOnStart() {
        return this.onStart;
    }

    public final void setOnStart(Function0<Unit> handler) {
        this.onStart = handler;
    }

    public final Function0<Unit> getOnStop() {
        return this.onStop;
    }

    public final void setOnStop(Function0<Unit> handler) {
        this.onStop = handler;
    }

    public final Function0<Unit> getOnPause() {
        return this.onPause;
    }

    public final void setOnPause(Function0<Unit> handler) {
        this.onPause = handler;
    }

    public final Function0<Unit> getOnResume() {
        return this.onResume;
    }

    public final void setOnResume(Function0<Unit> handler) {
        this.onResume = handler;
    }

    public final Function0<Unit> getOnClose() {
        return this.onClose;
    }

    public final void setOnClose(Function0<Unit> handler) {
        this.onClose = handler;
    }

    /**
     * The same unchecked narrowing as for onTick; the handler's Boolean result is passed back to
     * the caller unchanged.
     */
    public final Function1<AWTEvent, Boolean> getOnEvent() {
        return (Function1)this.onEvent;
    }

    public final void setOnEvent(Function1<? super AWTEvent, Boolean> handler) {
        this.onEvent = handler;
    }
}
