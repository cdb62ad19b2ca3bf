package unnamed

import java.util.concurrent.CancellationException

/** The failure of a cancelled future. */
class CancelledFailure : CancellationException()
