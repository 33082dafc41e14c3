package org.lorvenor;

/** An NPC type as NpcDefinitionDecoder reads it (opcodes of the NPC config group). */
public final class NpcDefinition {
    private final int id;
    private int[] modelIds;
    private String name;
    private int size;
    private int standingAnimation;
    private int walkingAnimation;
    private int rotateLeftAnimation;
    private int rotateRightAnimation;
    private int rotate180Animation;
    private int rotate90RightAnimation;
    private int rotate90LeftAnimation;
    private int category;
    private java.util.List<String> actions = java.util.Arrays.asList(new String[5]);
    private short[] recolorToFind;
    private short[] recolorToReplace;
    private short[] retextureToFind;
    private short[] retextureToReplace;
    private int[] chatheadModels;
    private boolean minimapVisible;
    private int combatLevel;
    private int widthScale;
    private int heightScale;
    private boolean renderPriority;
    private int ambient;
    private int contrast;
    private int[] headIconArchiveIds;
    private short[] headIconSpriteIndices;
    private int rotation;
    private int varbitId;
    private int varpIndex;
    private int[] transforms;
    private boolean interactable;
    private boolean rotationFlag;
    private boolean follower;
    private boolean lowPriorityFollowerOps;
    private int runAnimation;
    private int runRotate180Animation;
    private int runRotateLeftAnimation;
    private int runRotateRightAnimation;
    private int crawlAnimation;
    private int crawlRotate180Animation;
    private int crawlRotateLeftAnimation;
    private int crawlRotateRightAnimation;
    private int height;
    private java.util.Map<Integer, Object> params;

    public NpcDefinition(int id) { this.id = id; }
    public int getId() { return id; }
    public String getName() { return name; }
    public int[] getModelIds() { return modelIds; }
    public void setModelIds(int[] v) { modelIds = v; }
    public void setName(String v) { name = v; }
    public void setSize(int v) { size = v; }
    public void setStandingAnimation(int v) { standingAnimation = v; }
    public void setWalkingAnimation(int v) { walkingAnimation = v; }
    public void setRotateLeftAnimation(int v) { rotateLeftAnimation = v; }
    public void setRotateRightAnimation(int v) { rotateRightAnimation = v; }
    public void setRotate180Animation(int v) { rotate180Animation = v; }
    public void setRotate90RightAnimation(int v) { rotate90RightAnimation = v; }
    public void setRotate90LeftAnimation(int v) { rotate90LeftAnimation = v; }
    public void setCategory(int v) { category = v; }
    public java.util.List<String> getActions() { return actions; }
    public void setActions(java.util.List<String> v) { actions = v; }
    public short[] getRecolorToFind() { return recolorToFind; }
    public void setRecolorToFind(short[] v) { recolorToFind = v; }
    public short[] getRecolorToReplace() { return recolorToReplace; }
    public void setRecolorToReplace(short[] v) { recolorToReplace = v; }
    public short[] getRetextureToFind() { return retextureToFind; }
    public void setRetextureToFind(short[] v) { retextureToFind = v; }
    public short[] getRetextureToReplace() { return retextureToReplace; }
    public void setRetextureToReplace(short[] v) { retextureToReplace = v; }
    public int[] getChatheadModels() { return chatheadModels; }
    public void setChatheadModels(int[] v) { chatheadModels = v; }
    public void setMinimapVisible(boolean v) { minimapVisible = v; }
    public void setCombatLevel(int v) { combatLevel = v; }
    public void setWidthScale(int v) { widthScale = v; }
    public void setHeightScale(int v) { heightScale = v; }
    public void setRenderPriority(boolean v) { renderPriority = v; }
    public void setAmbient(int v) { ambient = v; }
    public void setContrast(int v) { contrast = v; }
    public int[] getHeadIconArchiveIds() { return headIconArchiveIds; }
    public void setHeadIconArchiveIds(int[] v) { headIconArchiveIds = v; }
    public short[] getHeadIconSpriteIndices() { return headIconSpriteIndices; }
    public void setHeadIconSpriteIndices(short[] v) { headIconSpriteIndices = v; }
    public void setRotation(int v) { rotation = v; }
    public int getVarbitId() { return varbitId; }
    public void setVarbitId(int v) { varbitId = v; }
    public int getVarpIndex() { return varpIndex; }
    public void setVarpIndex(int v) { varpIndex = v; }
    public int[] getTransforms() { return transforms; }
    public void setTransforms(int[] v) { transforms = v; }
    public void setInteractable(boolean v) { interactable = v; }
    public void setRotationFlag(boolean v) { rotationFlag = v; }
    public void setFollower(boolean v) { follower = v; }
    public void setLowPriorityFollowerOps(boolean v) { lowPriorityFollowerOps = v; }
    public void setRunAnimation(int v) { runAnimation = v; }
    public void setRunRotate180Animation(int v) { runRotate180Animation = v; }
    public void setRunRotateLeftAnimation(int v) { runRotateLeftAnimation = v; }
    public void setRunRotateRightAnimation(int v) { runRotateRightAnimation = v; }
    public void setCrawlAnimation(int v) { crawlAnimation = v; }
    public void setCrawlRotate180Animation(int v) { crawlRotate180Animation = v; }
    public void setCrawlRotateLeftAnimation(int v) { crawlRotateLeftAnimation = v; }
    public void setCrawlRotateRightAnimation(int v) { crawlRotateRightAnimation = v; }
    public void setHeight(int v) { height = v; }
    public java.util.Map<Integer, Object> getParams() { return params; }
    public void setParams(java.util.Map<Integer, Object> v) { params = v; }
}
