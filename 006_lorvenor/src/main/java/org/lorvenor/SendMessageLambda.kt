/*
 * Suspends while sending the source's text to the hub's outgoing chat channel.
 */
package org.lorvenor

private class SendMessageLambda(private val bus: ServiceHub, private val message: TextSource) {
    suspend fun run() {
        bus.chatClient().outgoingChannel().send(message.text())
    }
}
