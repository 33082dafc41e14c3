package org.lorvenor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ScopeLauncher(
    private val owner: FlowOwner
) {
    // Launches the owner's two worker coroutines in the given scope
    suspend fun start(scope: CoroutineScope) {
        scope.launch { owner.observe() }
        scope.launch { owner.start() }
    }
}
