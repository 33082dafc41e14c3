/*
 * Contract for an element that reports whether it is visible and can be hovered or clicked, chosen
 * by a ComponentNode predicate or by action strings.
 */
package org.lorvenor;

import kotlin.jvm.functions.Function1;

public interface Clickable {
   boolean isVisible();

   boolean hover(Function1<? super ComponentNode, Boolean> filter);

   boolean click(Function1<? super ComponentNode, Boolean> filter);

   boolean click(String... actions);
}
