/*
 * Sealed widget type that combines six parent interfaces and permits four implementations.
 */
package org.lorvenor;

import kotlin.jvm.functions.Function1;

/**
 * Redeclares size, index, click, hover and visibility; click and hover take a predicate over
 * ComponentNode and return a Boolean.
 */
public sealed interface Widget extends Source, LevelNode, Clickable, Sized, Indexed, ApiProvider permits AnchoredWidget, Panel, Widget3, WidgetView {
    @Override
    int size();

    @Override
    int getIndex();

    @Override
    boolean click(Function1<? super ComponentNode, Boolean> filter);

    @Override
    boolean hover(Function1<? super ComponentNode, Boolean> filter);

    @Override
    boolean isVisible();
}
