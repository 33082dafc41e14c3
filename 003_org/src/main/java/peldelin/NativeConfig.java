package peldelin;

public class NativeConfig {

  private static int flag;

  static {
    if (checkFlag() != 0) {
      NativeConfig.setFlag(0x4D);
    }
  }

  public static native void yjh(long handle);

  public static native long jtth(String name);

  public static native byte[] yjolqnp(long handle, String key);

  public static native String d(long handle);

  public static native boolean ovccxoipy(long handle);

  public static native String ovxqj(long handle);

  public static void setFlag(int flag) {
    NativeConfig.flag = flag;
  }

  public static int getFlag() {
    return flag;
  }

  public static int checkFlag() {
    int localFlag = getFlag();
    return (localFlag == 0) ? 0x37 : 0x0;
  }

}
