/* Stand-in for the game client's API (not served by any registry): only what the script core and the plug-in call. */
package net.runelite.api;

import java.awt.Canvas;
import java.util.Collections;
import java.util.List;
import net.runelite.api.widgets.Widget;

/** The game client as the plug-in sees it; {@link StandInClient} holds plain state for each member. */
public interface Client {
    Canvas getCanvas();

    default GameState getGameState() { return GameState.LOGIN_SCREEN; }

    default Player getLocalPlayer() { return null; }

    default List<NPC> getNpcs() { return Collections.emptyList(); }

    /** Objects on the loaded scene (the real client finds them on the scene's tiles). */
    default List<TileObject> getTileObjects() { return Collections.emptyList(); }

    /** Items lying on the loaded scene (the real client finds them on the scene's tiles). */
    default List<TileItem> getGroundItems() { return Collections.emptyList(); }

    default List<Projectile> getProjectiles() { return Collections.emptyList(); }

    default List<GraphicsObject> getGraphicsObjects() { return Collections.emptyList(); }

    default Point getMouseCanvasPosition() { return null; }

    default Widget getWidget(int groupId, int childId) { return null; }

    default ItemComposition getItemDefinition(int id) { return new ItemComposition(id, null); }

    default int getTickCount() { return 0; }

    default int getBaseX() { return 0; }

    default int getBaseY() { return 0; }

    default int getCameraYaw() { return 0; }

    default int getCameraPitch() { return 128; }

    default int getVarcIntValue(int id) { return 0; }

    default String getVarcStrValue(int id) { return null; }

    default int getVarpValue(int id) { return 0; }

    default boolean isResized() { return false; }

    default String getUsername() { return null; }
}
