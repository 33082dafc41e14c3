package org.lorvenor

/** The item definition, as DefinitionLoader names it. */
typealias EntityDefinition = DefinitionData

/** An item definition as DefinitionLoader reads it (opcodes of the item config group). */
class DefinitionData(val id: Int) : Entry {
    override var name: String? = null
    var examine: String? = null
    var extraText: String? = null
    var inventoryModel = 0
    var zoom2d = 0
    var xan2d = 0
    var yan2d = 0
    var zan2d = 0
    var xOffset2d = 0
    var yOffset2d = 0
    var stackable = false
    var cost = 0
    var wearPos1 = 0
    var wearPos2 = 0
    var wearPos3 = 0
    var members = false
    var tradeable = false
    var weight = 0
    var maleModel0 = 0
    var maleModel1 = 0
    var maleModel2 = 0
    var maleOffset = 0
    var femaleModel0 = 0
    var femaleModel1 = 0
    var femaleModel2 = 0
    var femaleOffset = 0
    var maleHeadModel = 0
    var maleHeadModel2 = 0
    var femaleHeadModel = 0
    var femaleHeadModel2 = 0
    var options: MutableList<String?> = arrayOfNulls<String>(5).toMutableList()
    var interfaceOptions: MutableList<String?> = arrayOfNulls<String>(5).toMutableList()
    var subops: Array<Array<String?>?>? = null
    var colorFind: ShortArray? = null
    var colorReplace: ShortArray? = null
    var textureFind: ShortArray? = null
    var textureReplace: ShortArray? = null
    var shiftClickDropIndex = 0
    var category = 0
    var notedId = -1
    var notedTemplate = -1
    var countObj: IntArray? = null
    var countCo: IntArray? = null
    var resizeX = 0
    var resizeY = 0
    var resizeZ = 0
    var ambient = 0
    var contrast = 0
    var team = 0
    var boughtId = 0
    var boughtTemplateId = 0
    var placeholderId = 0
    var placeholderTemplateId = 0
    var params: MutableMap<Int, Any> = HashMap()

    /** The name, as the lookup mains print it. */
    fun getText(): String? = name

    fun `fun`(): String? = name
}
