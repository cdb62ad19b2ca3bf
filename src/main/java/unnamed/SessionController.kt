package unnamed

/** Applies session events. */
interface SessionController {
    fun apply(event: SessionEvent)
}

/** A session event. */
interface SessionEvent
