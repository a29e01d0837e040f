/*
 * Pairs an offer SessionDescription with a suspend callback that receives a SessionDescription.
 */
package media.track

import com.evtavia.webrtckmp.SessionDescription

open class OfferRequest constructor(open val offerSdp: SessionDescription, open val callback: suspend (SessionDescription) -> Any?)
