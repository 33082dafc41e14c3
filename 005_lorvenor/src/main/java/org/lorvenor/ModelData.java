package org.lorvenor;

/** A record as ModelLoader reads it: what its opcodes set. */
public final class ModelData {
    private final int id;
    private java.util.List<String> objects = new java.util.ArrayList<>(java.util.Arrays.asList(new String[5]));
    private int[] vertexX;
    private String vertexY;
    private int faceCount;
    private int vertexCount;
    private int scale;
    private int faceColors;
    private int faceTypes;
    private int yaw;
    private int pitch;
    private int roll;
    private int faceAlpha;
    private short[] skinIds;
    private short[] skinWeights;
    private short[] texU;
    private short[] texV;
    private int[] faceLabels;
    private boolean shadeless = true;
    private int faceShade;
    private int faceGroup;
    private int textureA;
    private boolean invisible;
    private boolean flatShading;
    private boolean translucent;
    private int[] faceBits;
    private short[] faceBitsShort;
    private int faceOrder;
    private int paletteA;
    private int paletteB;
    private int[] paletteIndices;
    private boolean doubleSided = true;
    private boolean hasTextures;
    private boolean animated;
    private int faceBase;
    private int faceStep;
    private int faceEnd;
    private int faceNormal;
    private int textureIds;
    private int faceMin;
    private int faceMax;
    private int faceMid;
    private int extraA;
    private java.util.Map<Integer, Object> extra = new java.util.HashMap<>();

    public ModelData(int id) { this.id = id; }
    public int getId() { return id; }
    public java.util.List<String> getObjects() { return objects; }
    public void setObjects(java.util.List<String> v) { objects = v; }
    public int[] getVertexX() { return vertexX; }
    public void setVertexX(int[] v) { vertexX = v; }
    public void setVertexY(String v) { vertexY = v; }
    public void setFaceCount(int v) { faceCount = v; }
    public void setVertexCount(int v) { vertexCount = v; }
    public void setScale(int v) { scale = v; }
    public void setFaceColors(int v) { faceColors = v; }
    public void setFaceTypes(int v) { faceTypes = v; }
    public void setYaw(int v) { yaw = v; }
    public void setPitch(int v) { pitch = v; }
    public void setRoll(int v) { roll = v; }
    public void setFaceAlpha(int v) { faceAlpha = v; }
    public short[] getSkinIds() { return skinIds; }
    public void setSkinIds(short[] v) { skinIds = v; }
    public short[] getSkinWeights() { return skinWeights; }
    public void setSkinWeights(short[] v) { skinWeights = v; }
    public short[] getTexU() { return texU; }
    public void setTexU(short[] v) { texU = v; }
    public short[] getTexV() { return texV; }
    public void setTexV(short[] v) { texV = v; }
    public int[] getFaceLabels() { return faceLabels; }
    public void setFaceLabels(int[] v) { faceLabels = v; }
    public void setShadeless(boolean v) { shadeless = v; }
    public void setFaceShade(int v) { faceShade = v; }
    public void setFaceGroup(int v) { faceGroup = v; }
    public void setTextureA(int v) { textureA = v; }
    public void setInvisible(boolean v) { invisible = v; }
    public void setFlatShading(boolean v) { flatShading = v; }
    public void setTranslucent(boolean v) { translucent = v; }
    public void setFaceBits(int[] v) { faceBits = v; }
    public void setFaceBitsShort(short[] v) { faceBitsShort = v; }
    public void setFaceOrder(int v) { faceOrder = v; }
    public int getPaletteA() { return paletteA; }
    public void setPaletteA(int v) { paletteA = v; }
    public int getPaletteB() { return paletteB; }
    public void setPaletteB(int v) { paletteB = v; }
    public int[] getPaletteIndices() { return paletteIndices; }
    public void setPaletteIndices(int[] v) { paletteIndices = v; }
    public void setDoubleSided(boolean v) { doubleSided = v; }
    public void setHasTextures(boolean v) { hasTextures = v; }
    public void setAnimated(boolean v) { animated = v; }
    public void setFaceBase(int v) { faceBase = v; }
    public void setFaceStep(int v) { faceStep = v; }
    public void setFaceEnd(int v) { faceEnd = v; }
    public void setFaceNormal(int v) { faceNormal = v; }
    public void setTextureIds(int v) { textureIds = v; }
    public void setFaceMin(int v) { faceMin = v; }
    public void setFaceMax(int v) { faceMax = v; }
    public void setFaceMid(int v) { faceMid = v; }
    public void setExtraA(int v) { extraA = v; }
    public java.util.Map<Integer, Object> getExtra() { return extra; }
    public void setExtra(java.util.Map<Integer, Object> v) { extra = v; }

    // Opcode 102 allocates the face arrays as faceBits/faceBitsShort and fills them as faceA/faceB.
    public int[] getFaceA() { return faceBits; }
    public short[] getFaceB() { return faceBitsShort; }
}
