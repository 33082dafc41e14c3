/*
 * Maps each InfoType constant's ordinal to a fixed case number from 1 to 14, so a switch over
 * InfoType can branch on ordinalMap[value.ordinal()] with stable labels even if the enum's order
 * changes. Constants not listed keep 0, which matches no case. Each assignment sits in its own
 * try, so a constant missing from the InfoType present at run time raises a NoSuchFieldError that
 * is caught; that slot stays 0 and the later labels are still filled.
 */
package org.lorvenor;

public final class InfoTypeSwitchMap {
    public static final int[] ordinalMap;

    static {
        // The array is sized to the enum's current constant count, so a constant added later gets
        // a slot that stays 0 and falls to the switch's default branch.
        int[] caseLabels = new int[InfoType.values().length];
        try {
            // If Npcs has ordinal 0, ordinalMap[0] becomes 1 and a switch on Npcs jumps to case 1.
            caseLabels[InfoType.Npcs.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            caseLabels[InfoType.InteractiveObjects.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            caseLabels[InfoType.NoneInteractiveObjects.ordinal()] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        try {
            caseLabels[InfoType.GroundItems.ordinal()] = 4;
        } catch (NoSuchFieldError unused4) {
        }
        try {
            caseLabels[InfoType.Inventory.ordinal()] = 5;
        } catch (NoSuchFieldError unused5) {
        }
        try {
            caseLabels[InfoType.Position.ordinal()] = 6;
        } catch (NoSuchFieldError unused6) {
        }
        try {
            caseLabels[InfoType.Animation.ordinal()] = 7;
        } catch (NoSuchFieldError unused7) {
        }
        try {
            caseLabels[InfoType.GameState.ordinal()] = 8;
        } catch (NoSuchFieldError unused8) {
        }
        try {
            caseLabels[InfoType.LoginState.ordinal()] = 9;
        } catch (NoSuchFieldError unused9) {
        }
        try {
            caseLabels[InfoType.Camera.ordinal()] = 10;
        } catch (NoSuchFieldError unused10) {
        }
        try {
            caseLabels[InfoType.Mouse.ordinal()] = 11;
        } catch (NoSuchFieldError unused11) {
        }
        try {
            caseLabels[InfoType.Projectiles.ordinal()] = 12;
        } catch (NoSuchFieldError unused12) {
        }
        try {
            caseLabels[InfoType.GraphicsObjects.ordinal()] = 13;
        } catch (NoSuchFieldError unused13) {
        }
        try {
            caseLabels[InfoType.MenuItems.ordinal()] = 14;
        } catch (NoSuchFieldError unused14) {
        }
        // The field is assigned only after every slot has been written.
        ordinalMap = caseLabels;
    }
}
