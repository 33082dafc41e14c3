package org.lorvenor

// What the decoders DefinitionDecoder, TableColumnDecoder, TableDecoder and ModelLoader call, under
// their names, over the shared pieces (DefinitionData, ConstantsHolder, ByteReader).

/** The value reader ([TableColumnDecoder.instance]): a table column's values, by their types. */
fun ConstantsHolder.readValues(reader: ByteReader, types: Array<Callback>): Array<Any?> = arrayOf(*readArray(reader, types))

/** A flag byte, as ModelLoader reads it: non-zero is true. */
fun ByteReader.readBoolean(): Boolean = readUnsignedByte() != 0

// DefinitionDecoder's accessors of an item definition (DefinitionLoader sets the same fields by their names).
fun DefinitionData.getColorFind(): ShortArray? = colorFind
fun DefinitionData.getColorReplace(): ShortArray? = colorReplace
fun DefinitionData.getCost(): Int = cost
fun DefinitionData.getCountCo(): IntArray? = countCo
fun DefinitionData.getCountObj(): IntArray? = countObj
fun DefinitionData.getGroundActions(): MutableList<String?> = options
fun DefinitionData.getInventoryActions(): MutableList<String?> = interfaceOptions
fun DefinitionData.getName(): String? = name
fun DefinitionData.getNotedId(): Int = notedId
fun DefinitionData.getNotedTemplate(): Int = notedTemplate
fun DefinitionData.getParams(): MutableMap<Int, Any> = params
fun DefinitionData.getSubActions(): Array<Array<String?>?>? = subops
fun DefinitionData.getTextureFind(): ShortArray? = textureFind
fun DefinitionData.getTextureReplace(): ShortArray? = textureReplace
fun DefinitionData.getXOffset2d(): Int = xOffset2d
fun DefinitionData.getYOffset2d(): Int = yOffset2d
fun DefinitionData.isMembers(): Boolean = members
fun DefinitionData.isStackable(): Boolean = stackable
fun DefinitionData.setAmbient(value: Int) { ambient = value }
fun DefinitionData.setBoughtId(value: Int) { boughtId = value }
fun DefinitionData.setBoughtTemplateId(value: Int) { boughtTemplateId = value }
fun DefinitionData.setCategory(value: Int) { category = value }
fun DefinitionData.setColorFind(value: ShortArray?) { colorFind = value }
fun DefinitionData.setColorReplace(value: ShortArray?) { colorReplace = value }
fun DefinitionData.setContrast(value: Int) { contrast = value }
fun DefinitionData.setCost(value: Int) { cost = value }
fun DefinitionData.setCountCo(value: IntArray?) { countCo = value }
fun DefinitionData.setCountObj(value: IntArray?) { countObj = value }
fun DefinitionData.setExamine(value: String?) { examine = value }
fun DefinitionData.setFemaleHeadModel(value: Int) { femaleHeadModel = value }
fun DefinitionData.setFemaleHeadModel2(value: Int) { femaleHeadModel2 = value }
fun DefinitionData.setFemaleModel0(value: Int) { femaleModel0 = value }
fun DefinitionData.setFemaleModel1(value: Int) { femaleModel1 = value }
fun DefinitionData.setFemaleModel2(value: Int) { femaleModel2 = value }
fun DefinitionData.setFemaleOffset(value: Int) { femaleOffset = value }
fun DefinitionData.setGroundActions(value: MutableList<String?>) { options = value }
fun DefinitionData.setInventoryActions(value: MutableList<String?>) { interfaceOptions = value }
fun DefinitionData.setInventoryModel(value: Int) { inventoryModel = value }
fun DefinitionData.setLabel(value: String?) { extraText = value }
fun DefinitionData.setMaleHeadModel(value: Int) { maleHeadModel = value }
fun DefinitionData.setMaleHeadModel2(value: Int) { maleHeadModel2 = value }
fun DefinitionData.setMaleModel0(value: Int) { maleModel0 = value }
fun DefinitionData.setMaleModel1(value: Int) { maleModel1 = value }
fun DefinitionData.setMaleModel2(value: Int) { maleModel2 = value }
fun DefinitionData.setMaleOffset(value: Int) { maleOffset = value }
fun DefinitionData.setMembers(value: Boolean) { members = value }
fun DefinitionData.setName(value: String?) { name = value }
fun DefinitionData.setNotedId(value: Int) { notedId = value }
fun DefinitionData.setNotedTemplate(value: Int) { notedTemplate = value }
fun DefinitionData.setParams(value: MutableMap<Int, Any>) { params = value }
fun DefinitionData.setPlaceholderId(value: Int) { placeholderId = value }
fun DefinitionData.setPlaceholderTemplateId(value: Int) { placeholderTemplateId = value }
fun DefinitionData.setResizeX(value: Int) { resizeX = value }
fun DefinitionData.setResizeY(value: Int) { resizeY = value }
fun DefinitionData.setResizeZ(value: Int) { resizeZ = value }
fun DefinitionData.setShiftClickDropIndex(value: Int) { shiftClickDropIndex = value }
fun DefinitionData.setStackable(value: Boolean) { stackable = value }
fun DefinitionData.setSubActions(value: Array<Array<String?>?>?) { subops = value }
fun DefinitionData.setTeam(value: Int) { team = value }
fun DefinitionData.setTextureFind(value: ShortArray?) { textureFind = value }
fun DefinitionData.setTextureReplace(value: ShortArray?) { textureReplace = value }
fun DefinitionData.setTradeable(value: Boolean) { tradeable = value }
fun DefinitionData.setWearPos1(value: Int) { wearPos1 = value }
fun DefinitionData.setWearPos2(value: Int) { wearPos2 = value }
fun DefinitionData.setWearPos3(value: Int) { wearPos3 = value }
fun DefinitionData.setWeight(value: Int) { weight = value }
fun DefinitionData.setXOffset2d(value: Int) { xOffset2d = value }
fun DefinitionData.setXan2d(value: Int) { xan2d = value }
fun DefinitionData.setYOffset2d(value: Int) { yOffset2d = value }
fun DefinitionData.setYan2d(value: Int) { yan2d = value }
fun DefinitionData.setZan2d(value: Int) { zan2d = value }
fun DefinitionData.setZoom2d(value: Int) { zoom2d = value }
