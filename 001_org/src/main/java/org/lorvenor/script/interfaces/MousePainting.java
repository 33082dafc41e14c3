package org.lorvenor.script.interfaces;

public interface MousePainting {
    void paintMouse(java.awt.Graphics graphics, java.awt.Point cursor, java.awt.Point press);
}
