/*
 * Builds send-only and receive-only Transport objects for one SFU node. Both public methods
 * delegate to createTransport, which fills TransportOptions from the given TransportParams with a
 * fresh id and the chosen direction. The handler factory itself, not a handler, is passed on, and
 * the same scope and logger are shared by every transport created.
 */
package media.transport

import app.media.Transport
import app.media.TransportOptions
import app.media.TransportParams
import events.NodeType
import logging.Logger2
import kotlinx.coroutines.CoroutineScope
import util.IdGenerator
import com.evtavia.webrtckmp.RtpTransceiverDirection as TransportDirection

internal class MediaTransportFactory(
    private val sfu: NodeType,
    options: DeviceOptions,
    private val coroutineScope: CoroutineScope,
    private val logger: Logger2
) {

    private val handlerFactory = options.handlerFactory
    /**
     * Calls the factory once at construction just to read handlerName; that handler instance is
     * not kept.
     */
    private var sessionId = handlerFactory().handlerName

    private fun createTransport(
        options: TransportParams,
        direction: TransportDirection,
    ): Transport {
        logger.info("RtkMediaClient: ${sfu.name}: Creating ${direction.name} transport with options: $options")
        // options.iceServers must be non-null; the !! throws NullPointerException otherwise.
        val transportOptions = TransportOptions(
            IdGenerator.generate(),
            direction,
            handlerFactory,
            options.iceServers!!,
            options.iceTransportPolicy,
            options.attributes,
            options.owner,
            options.metadata
        )
        return Transport(
            sfu,
            transportOptions,
            coroutineScope,
            logger
        )
    }

    fun createRecvTransport(options: TransportParams): Transport {
        return createTransport(
            options,
            TransportDirection.RecvOnly,
        )
    }

    fun createSendTransport(options: TransportParams): Transport {
        return createTransport(
            options,
            TransportDirection.SendOnly,
        )
    }
}
