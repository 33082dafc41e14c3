package mapping

import org.lorvenor.SymbolMapper

/** Hashed name mapping of the client's classes and fields: 004 [SymbolMapper]. */
object NameMapper {
    fun mapClassName(name: String): String = SymbolMapper.remapDescriptor(name)

    fun mapFieldName(type: Class<*>, name: String): String = SymbolMapper.remapField(type, name)
}
