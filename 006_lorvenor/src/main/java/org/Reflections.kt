package org

import java.lang.reflect.Method
import org.objectweb.asm.Type

/** Method descriptors (ASM [Type]). */
object Reflections {
    fun descriptorOf(method: Method): String = Type.getMethodDescriptor(method)
}
