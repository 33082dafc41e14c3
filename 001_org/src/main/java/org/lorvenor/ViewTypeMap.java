package org.lorvenor;

public final class ViewTypeMap {

    public static final int[] switchMap;

    static {
        int[] mapping = new int[ViewType.values().length];
        try {
            mapping[ViewType.Npcs.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[ViewType.InteractiveObjects.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[ViewType.NoneInteractiveObjects.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[ViewType.GroundItems.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[ViewType.Inventory.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[ViewType.Position.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[ViewType.Animation.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[ViewType.GameState.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[ViewType.LoginState.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[ViewType.Camera.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[ViewType.Mouse.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[ViewType.Projectiles.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[ViewType.GraphicsObjects.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[ViewType.MenuItems.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        switchMap = mapping;
    }
}
