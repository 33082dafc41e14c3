package org.lorvenor;

import java.net.URL;
import java.net.URLClassLoader;
import java.security.ProtectionDomain;

/**
 * A URLClassLoader that rewrites each class's bytes before defining it.
 */
public abstract class ByteTransformingClassLoader extends URLClassLoader {
    private static int[] instanceFlags;

    /**
     * Receives the class name and raw bytes and returns the bytes to define. It must not return
     * null, because the length of the result is read.
     */
    public abstract byte[] transform(String str, byte[] bArr);

    public ByteTransformingClassLoader(URL[] urlArr) {
        super(urlArr);
    }

    public ByteTransformingClassLoader(URL[] urlArr, ClassLoader classLoader) {
        super(urlArr, classLoader);
    }

    @Override
    public Class<?> defineClass(String str, byte[] bArr, int i, int i2, ProtectionDomain protectionDomain) {
        int[] flags = getInstanceFlags();
        // Transform runs before define, so the JVM only ever sees the rewritten bytes.
        byte[] bArrTransform = transform(str, bArr);
        Class<?> defined = super.defineClass(str, bArrTransform, i, bArrTransform.length, protectionDomain);
        if (!core.Frame.isReady()) {
            setInstanceFlags(new int[4]);
        }
        return defined;
    }

    /**
     * Shared by every instance of this loader.
     */
    public static void setInstanceFlags(int[] iArr) {
        instanceFlags = iArr;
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
