/*
 * Loads classes from the URLs given at construction and runs each class's bytes through the
 * subclass's transform before defining them. findClass finds the .class resource, reads all of it
 * and passes it to the public defineClass overload. That overload copies the requested slice,
 * transforms it and defines the result under the given ProtectionDomain. A static int array is
 * shared by all loaders, and defineClass replaces it with a new four-element array whenever
 * core.Frame.isReady() returns false.
 */
package org.lorvenor;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.ProtectionDomain;

public abstract class ByteTransformingClassLoader extends URLClassLoader {
    private static int[] instanceFlags;

    /**
     * Gets a copy holding only the class's bytes and must return the complete bytes to define; the
     * length of the returned array decides how much is defined.
     */
    public abstract byte[] transform(String name, byte[] classBytes);

    public ByteTransformingClassLoader(URL[] classPath) {
        super(classPath);
    }

    public ByteTransformingClassLoader(URL[] classPath, ClassLoader classLoader) {
        super(classPath, classLoader);
    }

    /**
     * Finds a class's bytes on the loader's URLs and defines the transformed bytes.
     */
    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        // Turns the binary name into a resource path, so a.b.C becomes a/b/C.class, and searches
        // only this loader's own URLs.
        URL url = findResource(name.replace('.', '/') + ".class");
        if (url == null) {
            throw new ClassNotFoundException(name);
        }
        try (InputStream in = url.openStream()) {
            byte[] bytes = in.readAllBytes();
            // Passing a null domain makes the JVM give the class the default ProtectionDomain.
            return defineClass(name, bytes, 0, bytes.length, (Object) null);
        } catch (IOException e) {
            // A read failure surfaces as ClassNotFoundException with the IOException as its cause.
            throw new ClassNotFoundException(name, e);
        }
    }

    /**
     * ClassLoader's own defineClass with these arguments is final, so this one takes a wider
     * ProtectionDomain type and is reached from findClass.
     */
    public Class<?> defineClass(String name, byte[] classBytes, int offset, int length, Object protectionDomain) {
        int[] flags = getInstanceFlags();
        // Copies only offset up to offset + length, so transform never sees bytes outside the
        // slice; for example, offset 4 and length 10 pass bytes 4 through 13.
        byte[] transformed = transform(name, java.util.Arrays.copyOfRange(classBytes, offset, offset + length));
        // The cast throws ClassCastException if the argument is neither a ProtectionDomain nor
        // null.
        Class<?> defined = super.defineClass(name, transformed, 0, transformed.length, (ProtectionDomain) protectionDomain);
        if (!core.Frame.isReady()) {
            setInstanceFlags(new int[4]);
        }
        return defined;
    }

    public static void setInstanceFlags(int[] flags) {
        instanceFlags = flags;
    }

    public static int[] getInstanceFlags() {
        return instanceFlags;
    }

    static {
        if (getInstanceFlags() != null) {
            setInstanceFlags(new int[5]);
        }
    }
}
