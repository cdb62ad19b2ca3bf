package unnamed

/** The host's attached view and its registry of entries. */
class HostState(@JvmField val attachedView: AttachedView?, @JvmField val registry: Registry) {
    /** The attached view. */
    class AttachedView(@JvmField val dispatcher: Dispatcher)

    /** Sends the view's signals. */
    class Dispatcher(@JvmField val channel: Channel)

    /** The channel that signals go out on. */
    interface Channel {
        /**
         * Sends one signal for the entry with the given id.
         */
        fun send(id: Int, signal: Signal)
    }

    /** The registered entries. */
    class Registry {
        /**
         * Holds one record per key; registering a key again replaces its record.
         */
        @JvmField
        val entries = HashMap<EntryKey, EntryRecord>()
    }
}

/** A registered entry. */
class EntryRecord(@JvmField val id: Int)

/** A signal sent for an entry. */
class Signal(@JvmField val code: Int)
