/*
 * Entry point: creates a result from a fixed input, throwing if create returns null, and prints
 * its fun() value.
 */
@file:JvmName("DemoRunner")

package org.lorvenor

fun main(args: Array<String>) {
    printResult()
}

fun printResult() {
    val result: DefinitionData = ResultFactory().create(22323)!!
    println(result.`fun`())
}
