/*
 * Declares low-level input operations: mouse moves, presses and clicks at coordinates, key presses
 * and typing, painting onto a Graphics, filling areas, and reporting position and size. Some
 * operations take a Kotlin Function0 that supplies a Point or a Boolean instead of a fixed value.
 * Several waiting and button methods declare InterruptedException, so callers must handle
 * interruption.
 */
package org.lorvenor;

import java.awt.AWTEvent;
import java.awt.Graphics;
import java.awt.Point;

import kotlin.jvm.functions.Function0;

/** Interface for low level input handling. */
public interface InputHandler {
    void addListener(InputListener listener);
    void addComponent(Direction direction);
    boolean dispatchEvent(AWTEvent event);
    void fillArea(int x, int y, int width, int height, int color);
    int getHeight();
    Point getPosition();
    int getWidth();
    boolean isActive();
    void mouseEvent(int x, int y);
    void paint(Graphics graphics);
    void sendMove(int x, int y, int steps);
    void setSetting(String key, boolean value);
    void clickAt(Function0<? extends Point> pointProvider, int x, int y);
    /**
     * These methods declare InterruptedException, unlike sleepFor and pressAt, which declare no
     * checked exception.
     */
    void sleep(int duration) throws InterruptedException;
    void holdButton(int x, int y, int button) throws InterruptedException;
    void releaseButton(int x, int y, int button) throws InterruptedException;
    void clickButton(int x, int y, int clicks) throws InterruptedException;
    void pressAt(int x, int y);
    void moveMouse(int x, int y);
    void clickWith(Function0<? extends Point> pointProvider, int x);
    void clickPoint(int x, int y) throws InterruptedException;
    void setEnabled(boolean enabled);
    void typeKey(int keyCode, char keyChar);
    void typeChar(char keyChar);
    void pressKey(int keyCode, char keyChar);
    void releaseKey(char keyChar);
    void keyEvent(char keyChar, int eventType);
    void setVisible(Direction direction, boolean visible);
    /**
     * Takes a Boolean supplier rather than a fixed flag, so the condition can be re-read by an
     * implementation.
     */
    void setCondition(Direction direction, Function0<Boolean> conditionProvider);
    void typeWhen(char keyChar, Function0<Boolean> conditionProvider);
    void sleepFor(int duration);
    void reset();
}
