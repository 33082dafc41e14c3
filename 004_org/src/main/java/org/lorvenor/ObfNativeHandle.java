package org.lorvenor;

import obf.Etr;
import obf.Gcy;
import obf.Iyf;
import obf.Wxo;
import obf.Yzf;

public class ObfNativeHandle {
    private final long handle;
    private static int state = 0;
    static {
        if (getState() != 0) {
            setState(2);
        }
    }

    public ObfNativeHandle(String key) {
        int current = getState();
        this.handle = Etr.fdwvuptdv(key);
        if (current == 0) {
            return;
        }
        boolean flag = Guard.Flag.read();
        Guard.Flag.write(flag);
    }

    @Override
    protected void finalize() {
        Wxo.iws(handle);
    }

    public void close() {
        Iyf.fvfhx(handle);
    }

    public void reset() {
        Wxo.esunut(handle);
    }

    public String getText() {
        return Gcy.aqv(handle);
    }

    public long getLong() {
        return Yzf.cgl(handle);
    }

    public String formatText(String prefix, String suffix, int index) {
        return Gcy.m(handle, prefix, suffix, index);
    }

    public String lookupText(String key, String fallback) {
        return Etr.gdcus(handle, key, fallback);
    }

    public void applyValue(Object value, String key) {
        Iyf.chmoiuyqd(handle, value, key);
    }

    public int indexOfValue(Object value, String key) {
        return Etr.llyye(handle, value, key);
    }

    public boolean hasValue(Object value, String key) {
        return Etr.oyd(handle, value, key);
    }

    public int writeValue(int id, Object value) {
        return Wxo.gaiydzfb(handle, id, value);
    }

    public int readValue(int id) {
        return Etr.qywuojbd(handle, id);
    }

    public long getHandle() {
        return handle;
    }

    public static void setState(int value) { state = value; }

    public static int getState() { return state; }

    public static int getDefaultCode() {
        final int s = getState();
        if (s == 0) return 118;
        return 0;
    }
}
