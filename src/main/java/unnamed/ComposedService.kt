package unnamed

/** A service composed of its providers, sources and callback holder. */
class ComposedService(
    @JvmField val firstProvider: ValueProvider,
    @JvmField val secondProvider: ValueProvider,
    @JvmField val thirdProvider: ValueProvider,
    @JvmField val fourthProvider: ValueProvider,
    @JvmField val firstSource: ValueSource,
    @JvmField val secondSource: ValueSource,
    @JvmField val holder: CallbackHolder,
)

/** Provides a value. */
interface ValueProvider

/** A source of values. */
interface ValueSource
