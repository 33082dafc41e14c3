/*
 * Runs a block holding owner's semaphore, releasing it even on exceptions.
 */
package org.lorvenor

class SemaphoreRunner(private val owner: SeedProvider) : ExclusiveRunner {
    override fun runExclusive(f: () -> Unit) {
        owner.semaphore.acquire()
        try { f() } finally { owner.semaphore.release() }
    }
}
