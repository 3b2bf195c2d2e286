/*
 * Passes sync results from a sender to a collector through a rendezvous channel, so each send
 * suspends until one collector receives it.
 */
package com.garrofen.runnersplaza.componet

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

object ReloadRaceEventTrigger {

    private val channel: Channel<Boolean> = Channel()

    val triggerFlow: Flow<Boolean> = channel.receiveAsFlow()

    suspend fun trigger(result: Boolean) {

        channel.send(result)
    }
}
