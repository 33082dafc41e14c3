package ui;

import java.awt.Component;

/** The panel a 001 PanelFactory makes (= 004 ResourceFactory's Component); no part makes one. */
public interface Panel {
    Component getComponent();
}
