/* Stand-in for the game client (not served by any registry): plain state that a host sets, no game logic. */
package net.runelite.api;

import com.warrenstrange.googleauth.GoogleAuthenticator;
import java.awt.Canvas;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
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

    /** Camera yaw (0-2047, 2048 a turn) and pitch (128-383), moved by the canvas's arrow keys. */
    public double cameraYaw;
    public double cameraPitch = 128;
    public final Map<Integer, Integer> varcInts = new HashMap<>();
    public final Map<Integer, String> varcStrings = new HashMap<>();
    public final Map<Integer, Integer> varps = new HashMap<>();
    public boolean resized;
    public String username;
    private int heldArrow;
    private long heldSince;

    /** Turns the camera while an arrow key is held on the canvas: about 98 degrees a second, pitch 0.2 units a millisecond. */
    public void turnCameraWithArrowKeys() {
        canvas.addKeyListener(new KeyAdapter() {
            @Override public void keyPressed(KeyEvent e) { moveCamera(); heldArrow = e.getKeyCode(); }
            @Override public void keyReleased(KeyEvent e) { moveCamera(); heldArrow = 0; }
        });
    }

    private synchronized void moveCamera() {
        long now = System.currentTimeMillis();
        long ms = now - heldSince;
        heldSince = now;
        switch (heldArrow) {
            case KeyEvent.VK_LEFT: cameraYaw = ((cameraYaw - ms * 0.5577) % 2048 + 2048) % 2048; break;
            case KeyEvent.VK_RIGHT: cameraYaw = (cameraYaw + ms * 0.5577) % 2048; break;
            case KeyEvent.VK_UP: cameraPitch = Math.min(383, cameraPitch + ms * 0.2); break;
            case KeyEvent.VK_DOWN: cameraPitch = Math.max(128, cameraPitch - ms * 0.2); break;
            default: break;
        }
    }

    @Override public int getCameraYaw() { moveCamera(); return (int) cameraYaw; }
    @Override public int getCameraPitch() { moveCamera(); return (int) cameraPitch; }
    @Override public int getVarcIntValue(int id) { return varcInts.getOrDefault(id, 0); }
    @Override public String getVarcStrValue(int id) { return varcStrings.get(id); }
    @Override public int getVarpValue(int id) { return varps.getOrDefault(id, 0); }
    @Override public boolean isResized() { return resized; }
    @Override public String getUsername() { return username; }

    private final StringBuilder[] loginFields = {new StringBuilder(), new StringBuilder(), new StringBuilder()};
    private int loginField;
    /** What the login screen last said: "invalid credentials", "authenticator" or "wrong code". */
    public String loginMessage;

    /**
     * Shows the login screen for one account: typed keys fill the username (Tab switches to the password) and
     * Enter submits; with a {@code totpSecret} the authenticator then takes its current code, which Enter submits.
     */
    public void showLoginScreen(String username, String password, String totpSecret) {
        gameState = GameState.LOGIN_SCREEN;
        canvas.addKeyListener(new KeyAdapter() {
            @Override public void keyTyped(KeyEvent e) {
                if (gameState != GameState.LOGIN_SCREEN) return;
                char c = e.getKeyChar();
                if (c == '\t') loginField = loginField == 0 ? 1 : 0;
                else if (c != '\n') loginFields[loginField].append(c);
                else if (loginField == 2) {
                    String code = loginFields[2].toString();
                    loginFields[2].setLength(0);
                    if (code.matches("[0-9]{1,6}") && new GoogleAuthenticator().authorize(totpSecret, Integer.parseInt(code))) gameState = GameState.LOGGED_IN;
                    else {
                        loginMessage = "wrong code";
                        loginField = 0;
                    }
                } else {
                    boolean ok = loginFields[0].toString().equals(username) && loginFields[1].toString().equals(password);
                    loginFields[0].setLength(0);
                    loginFields[1].setLength(0);
                    loginField = ok && totpSecret != null ? 2 : 0;
                    loginMessage = !ok ? "invalid credentials" : totpSecret != null ? "authenticator" : null;
                    if (ok && totpSecret == null) gameState = GameState.LOGGED_IN;
                }
            }
        });
    }
}
