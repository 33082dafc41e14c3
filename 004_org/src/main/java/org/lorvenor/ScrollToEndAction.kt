package org.lorvenor

import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.CoroutineScope

private class ScrollToEndAction(
    private val reverseLayout: Boolean,
    private val scrollState: ScrollState
) {

    // Jumps to the far end of the scrollable content when the flag is set.
    suspend operator fun invoke(scope: CoroutineScope) {
        if (reverseLayout) {
            scrollState.scrollTo(Int.MAX_VALUE)
        }
    }
}
