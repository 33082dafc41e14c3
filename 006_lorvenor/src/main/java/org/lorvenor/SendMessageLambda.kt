package org.lorvenor

private class SendMessageLambda(private val bus: ServiceHub, private val message: ChatMessage2) {
    suspend fun run() {
        bus.chatClient().outgoingChannel().send(message.text())
    }
}
