package unnamed

/** Told when the entry under a key is removed. */
interface EntryRemovalListener {
    /**
     * Called with the key whose entry was removed.
     */
    fun unregisterListener(key: EntryKey)
}

/** The key of a registered entry. */
interface EntryKey
