package org.lorvenor;

import iii.FlagHolder;

import quatetor.NativeConfig;
import quatetor.NativeCore;
import quatetor.NativeMemory;

public class NativeFileHandle {
   private final long handle;
   private static String tag;

   static {
      if (getTag() != null) {
         setTag("");
      }
   }

   public NativeFileHandle(String name) {
      String currentTag = getTag();
      this.handle = NativeMemory.odazvwjw(name);
      if (currentTag != null) {
         FlagHolder.setNames(new String[1]);
      }
   }

   @Override
   protected void finalize() {
      NativeMemory.nknpdxpmzb(this.handle);
   }

   public void flush() {
      NativeConfig.zoadfx(this.handle);
   }

   public void close() {
      NativeMemory.vtgdwjm(this.handle);
   }

   public String readName() {
      return NativeConfig.uytst(this.handle);
   }

   public long getSize() {
      return NativeMemory.haeytpa(this.handle);
   }

   public String getInfo() {
      return NativeCore.rkxbc(this.handle);
   }

   public String format(String first, String second, int value) {
      return NativeMemory.gkslqghyva(this.handle, first, second, value);
   }

   public String lookup(String first, String second) {
      return NativeConfig.z(this.handle, first, second);
   }

   public void bind(Object target, String name) {
      NativeConfig.lhm(this.handle, target, name);
   }

   public int find(Object target, String name) {
      return NativeCore.joal(this.handle, target, name);
   }

   public boolean contains(Object target, String name) {
      return NativeMemory.sdxgd(this.handle, target, name);
   }

   public int compare(int value, Object target) {
      return NativeConfig.lvcferfu(this.handle, value, target);
   }

   public int scale(int value) {
      return NativeConfig.rfm(this.handle, value);
   }

   public long getHandle() {
      return this.handle;
   }

   public static void setTag(String value) {
      tag = value;
   }

   public static String getTag() {
      return tag;
   }
}
