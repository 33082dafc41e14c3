/*
 * A stateless class whose public constructor takes a marker.
 */
package org.lorvenor

import kotlin.jvm.internal.DefaultConstructorMarker

class ConstantHolder private constructor() {
	constructor(marker: DefaultConstructorMarker?) : this()
}
