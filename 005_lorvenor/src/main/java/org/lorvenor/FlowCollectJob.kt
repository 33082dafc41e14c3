package org.lorvenor

import kotlinx.coroutines.CoroutineScope

internal class FlowCollectJob(
        private val owner: FlowOwner
) : suspend (CoroutineScope) -> Unit {
    // The shared flow never completes, so this only ends by cancellation
    override suspend fun invoke(scope: CoroutineScope) {
        FlowOwner.getSharedFlow(owner).collect(FlowOwnerCollector(owner))
    }
}
