/*
 * Resolves a CallDescriptor lazily: the first successful resolve takes it from the supplier and
 * keeps its two or three int arguments, and later calls rebuild a descriptor from them through the
 * context's descriptor factory.
 */
package org.lorvenor

class DeferredInvoker private constructor(private val factory: ClientContext, private val supplier: () -> CallDescriptor?) {

    private var cachedArgs: IntArray? = null

    fun resolve(): CallDescriptor? {
        val cached = cachedArgs

        return if (cached != null) {
            when (cached.size) {
                2 -> factory.descriptorFactory().create(cached[0], cached[1])
                3 -> factory.descriptorFactory().createExtended(cached[0], cached[1], cached[2])
                else -> throw IllegalStateException(errorMessage)
            }
        } else {
            // A null from the supplier caches nothing, so the next call asks the supplier again.
            val descriptor = supplier() ?: return null
            // A negative third argument keeps only two values, so later calls use create; for
            // example, thirdArg -1 stores a size-2 array.
            if (descriptor.thirdArg() < 0) {
                cachedArgs = intArrayOf(descriptor.firstArg(), descriptor.secondArg())
                return descriptor
            }

            cachedArgs = intArrayOf(descriptor.firstArg(), descriptor.secondArg(), descriptor.thirdArg())
            return descriptor
        }
    }

    companion object {

        const val CACHE_SIZE = 8

        private val errorMessage = ""
    }
}
