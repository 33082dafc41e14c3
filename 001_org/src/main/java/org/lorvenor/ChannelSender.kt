package org.lorvenor

import kotlinx.coroutines.CoroutineScope

internal class ChannelSender(
    private val owner: ChannelOwner,
    private val source: TextSource,
) {
    suspend fun send(
        scope: CoroutineScope,
    ) {
        owner.connection.channel.send(source.text)
    }
}
