package unnamed

/** Told of state changes. */
interface StateObserver {
    fun onStateChanged(value: StateValue)
}

/** A state value. */
interface StateValue

/** The registered state observers. */
class ObserverRegistry {
    /**
     * A set, so adding the same observer twice keeps one entry.
     */
    @JvmField
    val observers = HashSet<StateObserver>()
}
