package org.lorvenor;

import common.FlagHolder;

import quatetor.NativeConfig;
import quatetor.NativeCore;
import quatetor.NativeMemory;

public class NativeHandle {

    public NativeHandle(String javaname){
        LabelStore.getLabel();
        handle = NativeCore.elbf(javaname);
        if (FlagHolder.getHook() != null) {
            LabelStore.setLabel("");
        }
    }

    @Override
    protected void finalize() {
        NativeCore.orba(handle);
    }

    private final long handle;

    public long getRawHandle(){
        return handle;
    }

    public String getName(){
        return NativeConfig.y(handle);
    }


    public int getKind() {
        return NativeConfig.bcctwng(handle);
    }

    public byte[] readBytes(String field_classname){
        return NativeMemory.zmdanynnvi(handle, field_classname);
    }

    public boolean isValid(){
        return NativeMemory.zhioqi(handle);
    }

    public String readText(){
        return NativeCore.jheof(handle);
    }

    public int getSize(){
        return NativeMemory.rdnakic(handle);
    }

    public boolean isSameAs(Object object) {
        return NativeCore.xdptt(handle, object);
    }

    public String getDescription(){
        return NativeMemory.pdjleaxuju(handle);
    }

    public String getTag(){
        return NativeConfig.pg(handle);
    }

    public boolean hasAttribute(String attribute, int kind){
        return NativeMemory.bvjxxcxp(handle, attribute, kind);
    }

    public Object lookup(Object key, String name){
        return NativeCore.zmuiiwgd(handle, key, name);
    }

    public int getFlags() {
        return NativeCore.qyi(handle);
    }
}
