/*
 * Contract for registering an icon by name with an ImageVector and a composable content function,
 * and for unregistering it by that name.
 */
package org.lorvenor;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.vector.ImageVector;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public interface IconRegistry {
   void unregisterIcon(String name);

   void registerIcon(String name, ImageVector icon, Function2<? super Composer, ? super Integer, Unit> content);
}
