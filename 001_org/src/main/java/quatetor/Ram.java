package quatetor;

/** The name NativeHandle2 calls NativeMemory's natives by (JNI binds them on NativeMemory). */
public class Ram extends NativeMemory {
}
