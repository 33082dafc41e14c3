package org.lorvenor

/**
 * Script options model; every value has a default.
 */
class ScriptOptions(
    val source: ViewSource? = null,
    val maxItems: Int? = 512,
    val enabled: Boolean = true,
    val count: Int = 12,
    val strict: Boolean? = null,
    val label: String? = null,
    val hint: String? = null,
    val options: ClientSettings? = null
)
