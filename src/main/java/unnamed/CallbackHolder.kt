package unnamed

/** Holds the bridge that results go through. */
class CallbackHolder(@JvmField val bridge: Any?)
