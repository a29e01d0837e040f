/*
 * Offer request that also carries a mid string beside the offer SDP and callback.
 */
package media.track

import com.evtavia.webrtckmp.SessionDescription

class MidOfferRequest constructor(val mid: String, override val offerSdp: SessionDescription, override val callback: suspend (SessionDescription) -> Any?) : OfferRequest(offerSdp, callback)
