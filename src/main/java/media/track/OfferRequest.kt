package media.track

import com.evtavia.webrtckmp.SessionDescription as OfferSdp

/**
 * Both properties are open so that MidOfferRequest can override them.
 */
open class OfferRequest constructor(open val offerSdp: OfferSdp, open val callback: suspend (OfferSdp) -> Any?)
