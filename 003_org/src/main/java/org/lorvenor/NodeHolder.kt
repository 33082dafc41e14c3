/*
 * Wraps one Node in a holder exposing it read-only.
 */
package org.lorvenor

class NodeHolder(val node: Node)
