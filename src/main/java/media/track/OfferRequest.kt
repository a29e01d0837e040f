package media.track

import rtc.OfferSdp
import functions.Function2

/**
 * Both properties are open so that MidOfferRequest can override them.
 */
open class OfferRequest constructor(open val offerSdp: OfferSdp, open val callback: Function2)
