package app.waitlist

abstract class SubscriberSlot {
    /** Single slot for a “subscriber”. */
    protected var subscriber: Subscriber? = null
        /**
         * Only attach and detach change the slot, and neither calls onAttached or onDetached.
         */
        private set

    /** Try to attach; returns true if accepted, false if occupied. */
    open fun attach(subscriber: Subscriber): Boolean {
        // A second attach fails without replacing the holder.
        if (this.subscriber != null) return false
        this.subscriber = subscriber
        return true
    }

    /** Detach only if an equal subscriber is currently stored. */
    open fun detach(subscriber: Subscriber): Boolean {
        if (this.subscriber == subscriber) {
            this.subscriber = null
            return true
        }
        return false
    }

    interface Subscriber {
        fun onAttached()
        fun onDetached()
    }
}
