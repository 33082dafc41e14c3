package org.lorvenor

/** The input scheduler (CONCEPTS §1); here only the flag KeyCharMapper tests (§11: 0 maps the key). */
class ConfigFlags {
    companion object {
        @JvmStatic
        fun branchFlag(): Int = 0
    }
}
