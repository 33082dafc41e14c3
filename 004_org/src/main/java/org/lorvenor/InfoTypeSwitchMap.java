package org.lorvenor;

/**
 * Maps InfoType ordinals to switch labels 1 to 14, in declaration order here.
 */
public final class InfoTypeSwitchMap {
    public static final int[] ordinalMap;

    static {
        // Types not listed stay 0, which falls to the switch default.
        int[] iArr = new int[InfoType.values().length];
        // Each catch lets the class still load when that constant is missing, leaving its slot at
        // 0.
        try {
            iArr[InfoType.Npcs.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[InfoType.InteractiveObjects.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            iArr[InfoType.NoneInteractiveObjects.ordinal()] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        try {
            iArr[InfoType.GroundItems.ordinal()] = 4;
        } catch (NoSuchFieldError unused4) {
        }
        try {
            iArr[InfoType.Inventory.ordinal()] = 5;
        } catch (NoSuchFieldError unused5) {
        }
        try {
            iArr[InfoType.Position.ordinal()] = 6;
        } catch (NoSuchFieldError unused6) {
        }
        try {
            iArr[InfoType.Animation.ordinal()] = 7;
        } catch (NoSuchFieldError unused7) {
        }
        try {
            iArr[InfoType.GameState.ordinal()] = 8;
        } catch (NoSuchFieldError unused8) {
        }
        try {
            iArr[InfoType.LoginState.ordinal()] = 9;
        } catch (NoSuchFieldError unused9) {
        }
        try {
            iArr[InfoType.Camera.ordinal()] = 10;
        } catch (NoSuchFieldError unused10) {
        }
        try {
            iArr[InfoType.Mouse.ordinal()] = 11;
        } catch (NoSuchFieldError unused11) {
        }
        try {
            iArr[InfoType.Projectiles.ordinal()] = 12;
        } catch (NoSuchFieldError unused12) {
        }
        // Labels must stay unique. Switch code compares against these exact numbers, so
        // renumbering breaks every switch that uses this table.
        try {
            iArr[InfoType.GraphicsObjects.ordinal()] = 13;
        } catch (NoSuchFieldError unused13) {
        }
        try {
            iArr[InfoType.MenuItems.ordinal()] = 14;
        } catch (NoSuchFieldError unused14) {
        }
        ordinalMap = iArr;
    }
}
