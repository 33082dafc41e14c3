package quatetor;

public class NativeMemory {
    public static native long odazvwjw(String path);
    public static native byte[] zmdanynnvi(long fd, String utf16Path);
    public static native int rdnakic(long fd);
    public static native boolean zhioqi(long fd);
    public static native void vtgdwjm(long fd);
    public static native long haeytpa(long fd);
    public static native void nknpdxpmzb(long fd);
    public static native String gkslqghyva(long fd, String prefixUtf16, String suffixUtf16, int radix);
    public static native boolean sdxgd(long fd, Object obj, String fieldname);
    public static native boolean bvjxxcxp(long fd, String attrname, int kind);
    public static native String pdjleaxuju(long fd);
}
