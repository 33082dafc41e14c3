package org.lorvenor;

import androidx.compose.runtime.Composer;

import java.awt.AWTEvent;
import java.awt.Graphics;
import java.util.List;

public interface PaintableWidget {
    void bindContext(ClientContext client);

    void runWith(String args);

    void paint(Graphics graphics);

    void paintAt(Graphics graphics, int x, int y);

    boolean handleEvent(AWTEvent event);

    void handleScriptEvent(Handle event);

    void setItems(List<? extends EventFilter> items);

    void compose(Composer composer, int changed);
}
