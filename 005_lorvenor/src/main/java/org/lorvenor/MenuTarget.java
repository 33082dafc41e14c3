/*
 * Declares opcode-based menu interaction, menu action creation, raw action listing, and opcode
 * lookup with a default.
 */
package org.lorvenor;

import java.util.List;

public interface MenuTarget extends ApiProvider {
    boolean interactMenuAction(String opcode);

    MenuAction createMenuAction(String opcode);

    List<String> getRawActions();

    int getOpcode(String opcode, int defaultOpcode);
}
