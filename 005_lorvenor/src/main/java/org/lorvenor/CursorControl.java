/*
 * Contract for a cursor whose float x, y position and velocity are read as pairs, with reset and
 * release.
 */
package org.lorvenor;

import kotlin.Pair;

public interface CursorControl {
   void reset();

   void release();

   Pair<Float, Float> getPosition();

   void setPosition(float x, float y);

   Pair<Float, Float> getVelocity();

   void setVelocity(float x, float y);
}
