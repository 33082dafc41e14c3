package org.lorvenor

/** DemoRunner's item lookup by id (see Context). */
class ResultFactory {
    fun create(id: Int): DefinitionData? = Context().getDefinition(id)
}
