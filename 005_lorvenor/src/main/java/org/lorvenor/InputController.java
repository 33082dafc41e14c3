/*
 * Contract for driving mouse and keyboard input: moving, pressing, holding, dragging, scrolling
 * and clicking the mouse, and typing or holding keys. Click targets can be passed as Function0
 * point suppliers, and some holds and typing end on a Function0 Boolean condition. In those cases
 * the implementation computes the point or checks the condition itself instead of receiving fixed
 * values.
 */
package org.lorvenor;

import java.awt.Point;
import java.awt.Rectangle;

import kotlin.jvm.functions.Function0;

public interface InputController {
   void sweepMouse(int startX, int startY, int endX, int endY, int speed);

   void moveMouse(int x, int y);

   void pressMouse(int x, int y, int button);

   void sleep(int millis);

   void clickPoint(Function0<? extends Point> pointSupplier, int button);

   void sendKeys(KeySequence keys, boolean pressEnter);

   Point getMousePosition();

   void clickAt(Function0<? extends Point> pointSupplier, int button, int count);

   void setCursor(CursorType cursor);

   void pause(int millis);

   void dragMouse(int x, int y);

   void setMouseEnabled(boolean enabled);

   void typeKeys(KeySequence keys);

   void holdKeyFor(char key, int millis);

   void releaseKey(char key);

   void typeChar(int keyCode, char key);

   void clickMouse(int x, int y, int button);

   void pressKeyCode(int keyCode, char key);

   int getMouseY();

   /**
    * Unlike holdKeyFor, which takes a duration in milliseconds, this hold is bounded by the
    * Boolean returned from condition.
    */
   void holdKeyUntil(char key, Function0<Boolean> condition);

   void scrollMouse(int x, int y);

   void clickWithin(Rectangle area, int button);

   void releaseMouse(int x, int y, int button);

   void typeKey(char key);

   void typeString(String text, boolean pressEnter);

   /**
    * Takes the same KeySequence as typeKeys and adds a Boolean condition supplier that bounds the
    * typing.
    */
   void typeKeysUntil(KeySequence keys, Function0<Boolean> condition);

   int getMouseX();

   void holdMouse(int x, int y, int button);

   boolean isMouseDown();
}
