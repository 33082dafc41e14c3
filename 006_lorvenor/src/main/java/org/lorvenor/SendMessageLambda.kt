package org.lorvenor

private class SendMessageLambda(private val bus: ServiceHub, private val message: ChatMessage2) {
    open suspend fun run() {
        bus.chatClient().outgoingChannel().send(message.text())
    }
}
