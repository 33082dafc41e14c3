package org.lorvenor

import app.timing.ChannelOps
import app.timing.ChannelWrapper
import app.timing.SendTarget

// Receives strings from the registry's channel and sends each one to the output.
internal class ChannelForwarder(
    private val hub: ThreadRegistry,
    private val output: ChannelWrapper
) {
    suspend fun run() {
        while (true) {
            val payload = hub.channel.receive() as String
            ChannelOps.send(output as SendTarget, payload)
        }
    }
}
