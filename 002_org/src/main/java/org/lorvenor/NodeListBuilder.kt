/*
 * Builds one dialog item per NodeSource node, in source order.
 */
package org.lorvenor

class NodeListBuilder private constructor() {

    fun buildNodes(): List<DialogItem> {
        val result = mutableListOf<DialogItem>()

        for (node in NodeSource.all()) {
            // The same node is passed as both arguments.
            result.add(TreeNodeImpl(node, node))
        }
        return result
    }
}
