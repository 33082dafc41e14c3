package org.lorvenor

/** A table definition as StringPool reads it: each column's value types and, where given, its default values. */
class DecodedScript(val id: Int) {
    var nodes: Array<Array<Node>?>? = null
    var values: Array<Array<Any>?>? = null
}
