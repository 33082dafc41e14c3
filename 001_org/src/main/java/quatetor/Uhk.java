package quatetor;

/** The name NativeHandle2 calls NativeConfig's natives by (JNI binds them on NativeConfig). */
public class Uhk extends NativeConfig {
}
