package quatetor;

/** The name NativeHandle2 calls NativeCore's natives by (JNI binds them on NativeCore). */
public class Aai extends NativeCore {
}
