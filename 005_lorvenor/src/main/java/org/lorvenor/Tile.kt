/*
 * Holds a RecordFile plane with x, y and z values, plus a fixed SIZE.
 */
package org.lorvenor

class Tile(val plane: RecordFile, val x: Int, val y: Int, val z: Int) {

    companion object {
        const val SIZE = 8
    }
}
