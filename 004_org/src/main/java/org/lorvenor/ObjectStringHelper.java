package org.lorvenor;

public final class ObjectStringHelper {
    /**
     * Returns null for a null object only when frames are set; otherwise null goes to stringify.
     */
    public static final String describe(Object obj) {
        core.Frame[] frames = FrameStore.getFrames();
        if (frames != null && obj == null) {
            return null;
        }
        return core.PayloadParser.stringify(obj);
    }
}
