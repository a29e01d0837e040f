/*
 * Tracks one call's send and receive transports and its registered producers and consumers, and
 * reports call events and periodic ping statistics through a StatsSender. Construction blocks to
 * fetch IP details for the observer, then builds the authenticator and the sender, which every
 * send method relies on. Register and remove calls keep the producer and consumer maps and the
 * transport fields current. regenerateStreamMaps reads those maps and fields to build each ping,
 * and scheduleRegeneration runs it repeatedly until stopInterval cancels the job.
 */
package app.webrtc.stats

import context.StatsClock
import listeners.CallStatsObserver
import logging.Logger2
import auth.Authenticator
import auth.DefaultAuthenticator
import app.media.Transport
import models.AuthPayload
import app.callstats.models.Environment2
import app.callstats.models.IpDetails
import callstats.events.EventData
import callstats.events.EventEntry
import callstats.events.PeerMetaData
import callstats.events.StatsSender
import consumer.ConsumerId
import consumer.MediaConsumer
import producer.Producer
import producer.ProducerId
import device.PeerStatsFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

internal class CallStatsSession(
    private val callStatsObserver: CallStatsObserver,
    private val env: Environment2,
    private val logger: Logger2,
    coroutineScope: CoroutineScope,
) {
    /**
     * When null, regenerateStreamMaps leaves the producer side out of the ping; removeProducer
     * clears it.
     */
    private var producerTransport: Transport? = null
    private var consumerTransport: Transport? = null
    /**
     * These registries are read only as a fallback when transport stats carry no stream list.
     */
    private val producers = mutableMapOf<ProducerId, Producer>()
    private val consumers = mutableMapOf<ConsumerId, MediaConsumer>()
    /**
     * This same collector is shared by IP fetching, stream bookkeeping and stats requests.
     */
    private val streams: StreamRegistry = WebRtcStatsCollector(callStatsObserver, coroutineScope, logger)
    private var authenticator: Authenticator
    private var statsSender: StatsSender

    init {
        // runBlocking holds the constructing thread until the fetch ends. Both a thrown exception
        // and a null result become an empty IpDetails, so the observer always receives a value.
        callStatsObserver.onIpDetails(runBlocking {
            try {
                streams.fetchStats()
            } catch (e: Exception) {
                logger.error("Failed to get callstats IPD")
                IpDetails()
            } ?: IpDetails()
        })
        // The authenticator must exist before the sender, which is built around it.
        authenticator = DefaultAuthenticator(logger, env)
        statsSender = StatsSender(authenticator, callStatsObserver, logger)
    }

    fun authenticate(authPayload: AuthPayload) {
        // Failures are only logged, so the caller cannot tell whether authentication succeeded.
        try {
            authenticator.authenticate(authPayload)
        } catch (e: Exception) {
            logger.error("Exception while authenticating: $e")
        }
    }

    fun unregisterConsumer(consumer: MediaConsumer) {
        // Consumers are keyed by a ConsumerId wrapped around the raw id, while producers use
        // producer.id directly; lookups must match that key form.
        consumers.remove(ConsumerId(consumer.id))
        streams.onConsumerClosed(consumer)
    }

    fun unregisterProducer(producer: Producer) {
        producers.remove(producer.id)
        streams.onProducerClosed(producer)
    }

    suspend fun registerConsumer(consumer: MediaConsumer) {
        try {
            // The map entry is written before onConsumerAdded, so if that call throws, the
            // consumer stays registered.
            consumers[ConsumerId(consumer.id)] = consumer
            streams.onConsumerAdded(consumer)
            logger.debug("Registered Consumer with id: ${ConsumerId(consumer.id)}")
        } catch (e: Exception) {
            logger.error("Exception while registering consumer: $e")
        }
    }

    fun removeConsumer(consumer: MediaConsumer) {
        unregisterConsumer(consumer)
        // This clears the whole receive side, so later pings omit consumer stats until
        // setConsumerTransport is called again.
        consumerTransport = null
    }

    fun setConsumerTransport(transport: Transport) {
        consumerTransport = transport
    }

    suspend fun registerProducer(producer: Producer) {
        try {
            producers[producer.id] = producer
            streams.onProducerAdded(producer)
        } catch (e: Exception) {
            logger.error("Exception while registering producer(id=${producer.id}): $e")
        }
    }

    fun removeProducer(producer: Producer) {
        unregisterProducer(producer)
        // Clears the send side, so later pings omit producer stats until a new transport is set.
        producerTransport = null
    }

    fun setProducerTransport(transport: Transport) {
        producerTransport = transport
    }

    /**
     * Send failures go to the observer instead of the caller. The timestamp is read fresh on every
     * send.
     */
    fun sendEnable(enabled: Boolean) {
        try {
            val timestamp = StatsClock.now()
            // The same timestamp stamps the entry and goes to send. true maps to AudioOnEntry and
            // false to AudioOffEntry.
            statsSender.send(
                if (enabled) EventEntry.AudioOnEntry(timestamp, EventData.EmptyData)
                else EventEntry.AudioOffEntry(timestamp, EventData.EmptyData),
                timestamp
            )
        } catch (e: Exception) {
            callStatsObserver.onError(e)
        }
    }

    fun sendPeerMetaData(peerMetaData: PeerMetaData) {
        val factory = PeerStatsFactory()

        try {
            // This fills in the caller's PeerMetaData object in place, so the caller sees these
            // device fields after the call.
            peerMetaData.meetingEnv = env.getMeetingEnv()
            peerMetaData.deviceInfo.setSupported(true)
            peerMetaData.deviceInfo.browserName = factory.browserName()
            peerMetaData.deviceInfo.browserVersion = factory.browserVersion()
            peerMetaData.deviceInfo.osName = factory.osName()
            peerMetaData.deviceInfo.osVersion = factory.osVersion()
            peerMetaData.deviceInfo.deviceModel = factory.deviceModel()

            val timestamp = StatsClock.now()
            statsSender.send(
                EventEntry.CallJoinBeginEntry(timestamp, EventData.CallJoinData(peerMetaData)),
                timestamp
            )
        } catch (e: Exception) {
            callStatsObserver.onError(e)
        }
    }

    fun sendClose() {
        try {
            val timestamp = StatsClock.now()
            statsSender.send(EventEntry.DisconnectEntry(timestamp, EventData.EmptyData), timestamp)
        } catch (e: Exception) {
            callStatsObserver.onError(e)
        }
    }

    /**
     * lateinit: stopInterval before any scheduleRegeneration throws instead of doing nothing. A
     * second schedule replaces the handle, so only the latest job can be cancelled.
     */
    private lateinit var setIntervalHandler: Job

    suspend fun regenerateStreamMaps() {
        try {
            // Ask for transport stats first. If no producer stream list comes back, build one from
            // the registered producers. If that is empty too, request once more, and a
            // still-missing list only logs a warning.
            val producerStreamMaps = producerTransport?.let { producerTransport ->
                val initialProducerStreamMaps = streams.onTransportStatsRequested(producerTransport, false, true)
                if (initialProducerStreamMaps.producerStreams() == null) {
                    val producerStreams = streams.collectProducerStats(producers.values.toList())
                    if (producerStreams.isNotEmpty()) {
                        initialProducerStreamMaps.setProducerStreams(producerStreams)
                        initialProducerStreamMaps
                    } else {
                        // This re-reads the field rather than the captured value. If
                        // removeProducer nulled it during the suspension, !! throws, and the catch
                        // below reports it to the observer.
                        val regeneratedProducerStreamMaps = streams.onTransportStatsRequested(this.producerTransport!!, false, true)
                        if (regeneratedProducerStreamMaps.producerStreams() == null) {
                            logger.warn("Producer stream maps invalid despite regenerating!")
                        }
                        regeneratedProducerStreamMaps
                    }
                } else initialProducerStreamMaps
            }

            val consumerStreamMaps = consumerTransport?.let { consumerTransport ->
                val initialConsumerStreamMaps = streams.onTransportStatsRequested(consumerTransport, true, false)
                if (initialConsumerStreamMaps.consumerStreams() == null) {
                    val consumerStreams = streams.collectConsumerStats(consumers.values.toList())
                    if (consumerStreams.isNotEmpty()) {
                        initialConsumerStreamMaps.setConsumerStreams(consumerStreams)
                        initialConsumerStreamMaps
                    } else {
                        val regeneratedConsumertStreamMaps = streams.onTransportStatsRequested(this.consumerTransport!!, true, false)
                        if (regeneratedConsumertStreamMaps.consumerStreams() == null) {
                            logger.warn("Consumer stream maps invalid despite regenerating!")
                        }
                        regeneratedConsumertStreamMaps
                    }
                } else initialConsumerStreamMaps
            }

            // Stream lists are merged only when both transports provide them
            val pingStats = EventData.PingStatsData(
                producerStreamMaps?.transportStats(),
                consumerStreamMaps?.transportStats(),
                if (consumerStreamMaps?.producerStreams() != null) producerStreamMaps?.producerStreams()?.plus(consumerStreamMaps.producerStreams()!!) else null,
                if (producerStreamMaps?.consumerStreams() != null) consumerStreamMaps?.consumerStreams()?.plus(producerStreamMaps.consumerStreams()!!) else null
            )

            val timestamp = StatsClock.now()
            statsSender.send(EventEntry.PingStatsEntry(timestamp, pingStats), timestamp)

        } catch (e: Exception) {
            // Catching here keeps the scheduled loop running after a failed tick.
            logger.debug("Exception $e")
            callStatsObserver.onError(e)
        }
    }

    fun sendMute(muted: Boolean) {
        try {
            val timestamp = StatsClock.now()
            // true maps to VideoOffEntry and false to VideoOnEntry.
            statsSender.send(
                if (muted) EventEntry.VideoOffEntry(timestamp, EventData.EmptyData)
                else EventEntry.VideoOnEntry(timestamp, EventData.EmptyData),
                timestamp
            )
        } catch (e: Exception) {
            callStatsObserver.onError(e)
        }
    }

    private fun scheduleInterval(interval: Long, function: suspend () -> Unit) {
        // The job runs in GlobalScope, not the constructor's scope, so it lives until stopInterval
        // cancels it. The delay comes first, so the first run happens one full interval after
        // scheduling.
        setIntervalHandler = GlobalScope.launch {
            while (true) {
                // delay is where cancellation takes effect.
                delay(interval)
                function()
            }
        }
    }

    fun scheduleRegeneration(interval: Long) = scheduleInterval(interval) { regenerateStreamMaps() }

    /**
     * Cancels only the job stored last and returns that Job's cancel result.
     */
    fun stopInterval() = setIntervalHandler.cancel()
}
