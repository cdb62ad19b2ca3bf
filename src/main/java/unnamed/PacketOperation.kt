package unnamed

/** One step of the capture pipeline. */
interface PacketOperation {
    /**
     * Takes and returns Any?, so values pass between steps untyped.
     */
    fun apply(input: Any?): Any?
}

/** The output that a pipeline step hands on as it is. */
interface PendingOutput
