package org.lorvenor.script.interfaces;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/** Lets a script see each mouse and key event first; DISMISS blocks it from the game. */
public interface EventBlockingOverride {
    enum OVERRIDE_RETURN { DISMISS, PROCESS }

    OVERRIDE_RETURN overrideMouseEvent(MouseEvent event);

    OVERRIDE_RETURN overrideKeyEvent(KeyEvent event);
}
