package org.lorvenor

/** A table definition as TableDefinitionDecoder reads it: each column's value types and, where given, its default values. */
class TableDefinition(val id: Int) {
    var nodes: Array<Array<Node>?>? = null
    var values: Array<Array<Any>?>? = null
}
