package org.lorvenor;

import iii.PrintHookEntry;

import quatetor.Aai;
import quatetor.Ram;
import quatetor.Uhk;

public class NativeHandle2 {
   private final long handle;
   private static String tag;

   static {
      if (getTag() != null) {
         setTag("");
      }
   }

   public NativeHandle2(String name) {
      String currentTag = getTag();
      this.handle = Ram.odazvwjw(name);
      if (currentTag != null) {
         PrintHookEntry.setNames(new String[1]);
      }
   }

   @Override
   protected void finalize() {
      Ram.nknpdxpmzb(this.handle);
   }

   public void flush() {
      Uhk.zoadfx(this.handle);
   }

   public void close() {
      Ram.vtgdwjm(this.handle);
   }

   public String readName() {
      return Uhk.uytst(this.handle);
   }

   public long getSize() {
      return Ram.haeytpa(this.handle);
   }

   public String getInfo() {
      return Aai.rkxbc(this.handle);
   }

   public String format(String first, String second, int value) {
      return Ram.gkslqghyva(this.handle, first, second, value);
   }

   public String lookup(String first, String second) {
      return Uhk.z(this.handle, first, second);
   }

   public void bind(Object target, String name) {
      Uhk.lhm(this.handle, target, name);
   }

   public int find(Object target, String name) {
      return Aai.joal(this.handle, target, name);
   }

   public boolean contains(Object target, String name) {
      return Ram.sdxgd(this.handle, target, name);
   }

   public int compare(int value, Object target) {
      return Uhk.lvcferfu(this.handle, value, target);
   }

   public int scale(int value) {
      return Uhk.rfm(this.handle, value);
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
