/*
 * Maps each listed EntityCategory ordinal to a fixed case number from 1 to 14, so other code can
 * branch on a stable small integer instead of on ordinals that move if constants are reordered.
 */
package org.lorvenor;

public final class EntityTypeIndex {
    public static final int[] ORDINAL_MAP;
    static {
        // The array is sized to the enum's length, so every ordinal has a slot, and any constant
        // not assigned below keeps 0.
        int[] imap = new int[EntityCategory.values().length];
        // Each assignment is guarded on its own. A constant missing at runtime throws
        // NoSuchFieldError, which is swallowed, so that slot stays 0 and the remaining entries
        // still fill. For example, Camera maps to 10.
        try { imap[EntityCategory.Npcs.ordinal()] = 1; } catch (NoSuchFieldError ex) { }
        try { imap[EntityCategory.InteractiveObjects.ordinal()] = 2; } catch (NoSuchFieldError ex) { }
        try { imap[EntityCategory.NoneInteractiveObjects.ordinal()] = 3; } catch (NoSuchFieldError ex) { }
        try { imap[EntityCategory.GroundItems.ordinal()] = 4; } catch (NoSuchFieldError ex) { }
        try { imap[EntityCategory.Inventory.ordinal()] = 5; } catch (NoSuchFieldError ex) { }
        try { imap[EntityCategory.Position.ordinal()] = 6; } catch (NoSuchFieldError ex) { }
        try { imap[EntityCategory.Animation.ordinal()] = 7; } catch (NoSuchFieldError ex) { }
        try { imap[EntityCategory.GameState.ordinal()] = 8; } catch (NoSuchFieldError ex) { }
        try { imap[EntityCategory.LoginState.ordinal()] = 9; } catch (NoSuchFieldError ex) { }
        try { imap[EntityCategory.Camera.ordinal()] = 10; } catch (NoSuchFieldError ex) { }
        try { imap[EntityCategory.Mouse.ordinal()] = 11; } catch (NoSuchFieldError ex) { }
        try { imap[EntityCategory.Projectiles.ordinal()] = 12; } catch (NoSuchFieldError ex) { }
        try { imap[EntityCategory.GraphicsObjects.ordinal()] = 13; } catch (NoSuchFieldError ex) { }
        try { imap[EntityCategory.MenuItems.ordinal()] = 14; } catch (NoSuchFieldError ex) { }
        ORDINAL_MAP = imap;
    }
}
