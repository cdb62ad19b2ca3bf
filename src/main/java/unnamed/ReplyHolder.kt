package unnamed

/** Holds the result that a reply answers. */
class ReplyHolder(@JvmField val result: MethodResult)
