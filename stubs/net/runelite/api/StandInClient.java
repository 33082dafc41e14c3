/* Stand-in for the game client (not served by any registry): plain state that a host sets, no game logic. */
package net.runelite.api;

import java.awt.Canvas;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.runelite.api.widgets.Widget;

/** A {@link Client} whose every answer is a public field (or map) that the host fills in. */
public class StandInClient implements Client {
    public Canvas canvas;
    public GameState gameState = GameState.LOGIN_SCREEN;
    public Player localPlayer;
    public final List<NPC> npcs = new ArrayList<>();
    public final List<TileObject> tileObjects = new ArrayList<>();
    public final List<TileItem> groundItems = new ArrayList<>();
    public final List<Projectile> projectiles = new ArrayList<>();
    public final List<GraphicsObject> graphicsObjects = new ArrayList<>();
    /** Widgets by (group << 16 | child). */
    public final Map<Integer, Widget> widgets = new HashMap<>();
    public final Map<Integer, String> itemNames = new HashMap<>();
    public Point mouseCanvasPosition;
    public int tickCount;
    public int baseX;
    public int baseY;

    @Override public Canvas getCanvas() { return canvas; }
    @Override public GameState getGameState() { return gameState; }
    @Override public Player getLocalPlayer() { return localPlayer; }
    @Override public List<NPC> getNpcs() { return npcs; }
    @Override public List<TileObject> getTileObjects() { return tileObjects; }
    @Override public List<TileItem> getGroundItems() { return groundItems; }
    @Override public List<Projectile> getProjectiles() { return projectiles; }
    @Override public List<GraphicsObject> getGraphicsObjects() { return graphicsObjects; }
    @Override public Point getMouseCanvasPosition() { return mouseCanvasPosition; }
    @Override public Widget getWidget(int groupId, int childId) { return widgets.get(groupId << 16 | childId); }
    @Override public ItemComposition getItemDefinition(int id) { return new ItemComposition(id, itemNames.get(id)); }
    @Override public int getTickCount() { return tickCount; }
    @Override public int getBaseX() { return baseX; }
    @Override public int getBaseY() { return baseY; }
}
