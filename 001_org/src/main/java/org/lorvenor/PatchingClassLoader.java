package org.lorvenor;

import iii.PrintHookEntry;

import java.net.URL;
import java.net.URLClassLoader;
import java.security.ProtectionDomain;

public abstract class PatchingClassLoader extends URLClassLoader {
   private static String[] patchNames;

   static {
      if (getPatchNames() != null) {
         setPatchNames(new String[5]);
      }
   }

   public PatchingClassLoader(URL[] urls) {
      super(urls);
   }

   public PatchingClassLoader(URL[] urls, ClassLoader parent) {
      super(urls, parent);
   }

   public abstract byte[] patchBytes(String name, byte[] bytes);

   @Override
   public Class<?> defineClass(String name, byte[] bytes, int offset, int length, ProtectionDomain domain) {
      byte[] patched = this.patchBytes(name, bytes);
      Class<?> defined = super.defineClass(name, patched, offset, patched.length, domain);
      if (PrintHookEntry.getNames() != null) {
         setPatchNames(new String[1]);
      }

      return defined;
   }

   public static void setPatchNames(String[] names) {
      patchNames = names;
   }

   public static String[] getPatchNames() {
      return patchNames;
   }
}
