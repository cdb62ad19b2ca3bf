package unnamed

/** An action bound to a router; nothing runs it. */
class BoundRunnable(@JvmField val router: CallbackRouter, @JvmField val kind: Int)
