package media.track

import rtc.OfferSdp
import functions.Function2

/**
 * This passes the same offer and callback to OfferRequest and adds the mid string.
 */
class MidOfferRequest constructor(val mid: String, override val offerSdp: OfferSdp, override val callback: Function2) : OfferRequest(offerSdp, callback)
