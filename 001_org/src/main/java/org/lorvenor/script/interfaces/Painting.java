package org.lorvenor.script.interfaces;

public interface Painting {
    void onPaint(java.awt.Graphics graphics);
}
