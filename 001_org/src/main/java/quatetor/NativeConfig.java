package quatetor;

public class NativeConfig {

    public static native String y(long handle);
    public static native String z(long handle, String fieldname, String classname);
    public static native int bcctwng(long lo);
    public static native int lvcferfu(long fd, int classId, Object obj);
    public static native String uytst(long handle);
    public static native int rfm(long lo, int classId);
    public static native String pg(long handle);
    public static native void zoadfx(long handle);
    public static native void lhm(long fd, Object obj, String fieldname);

    private static String label;

    public static void setLabel(String label){
        NativeConfig.label = label;
    }

    public static String getLabel(){
        return NativeConfig.label;
    }

    static{
        if(getLabel()==null){
            setLabel("");
        }
    }



}
