package unnamed

import java.io.IOException

/** A read went past the end of the stream. */
class EndOfStreamException : IOException()
