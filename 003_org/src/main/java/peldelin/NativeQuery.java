package peldelin;

public class NativeQuery {

  public static native boolean uhmoevupav(long p, String msg, int flags);

  public static native String qcivzsldzq(long p);

  public static native int meitgezrpw(long p);

  public static native int nmzqmiffys(long p);

}
