/*
 * Sends a request's payload over its owner's session channel whenever sendMessage is called.
 */
package org.lorvenor

internal class ChannelSendLambda(
    private val owner: ChannelOwner,
    private val message: SendRequest
) {

    suspend fun sendMessage() {
        owner.session.channel().send(message.payload())
    }
}
