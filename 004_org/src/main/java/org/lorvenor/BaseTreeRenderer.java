package org.lorvenor;

import client.Frame;

/** Flag holder read by TaskHandle.waitFor and LaunchIconComposable: non-null is the working value. */
public class BaseTreeRenderer {
    private static final Frame[] frames = new Frame[0];

    public static Frame[] getFrames() {
        return frames;
    }
}
