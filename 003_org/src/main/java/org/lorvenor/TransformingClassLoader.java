package org.lorvenor;

import core.Guard;

import java.net.URL;
import java.net.URLClassLoader;
import java.security.ProtectionDomain;

public abstract class TransformingClassLoader extends URLClassLoader {

  private static Guard[] tokenArray = (getTokenArray() != null) ? new Guard[3] : null;

  public abstract byte[] transformBytes(String name, byte[] b);
  
  public TransformingClassLoader(URL[] urls){
  	super(urls);
  }
  
  public TransformingClassLoader(URL[] urls,ClassLoader loader){
  	super(urls,loader);
  }

  @Override
  public Class<?> defineClass(String name, byte[] b, int off, int len, ProtectionDomain protectionDomain) {
    Guard[] tokens = getTokenArray();
    b = transformBytes(name, b);
    Class<?> clazz = super.defineClass(name, b, off, b.length, protectionDomain);
    if (Guard.current() == null) {
      setTokenArray(new Guard[2]);
    }
    return clazz;
  }

  public static void setTokenArray(Guard[] tokenArray) {
    TransformingClassLoader.tokenArray = tokenArray;
  }

  public static Guard[] getTokenArray() {
    return tokenArray;
  }

}
