package media.track

import com.evtavia.webrtckmp.SessionDescription as OfferSdp

/**
 * This passes the same offer and callback to OfferRequest and adds the mid string.
 */
class MidOfferRequest constructor(val mid: String, override val offerSdp: OfferSdp, override val callback: suspend (OfferSdp) -> Any?) : OfferRequest(offerSdp, callback)
