package org.lorvenor;

import ui.Panel;

public interface PanelFactory {
   Panel create(String title, Listener listener);
}
