package unnamed

/** The dependencies that a ComposedService is made from. */
class DependencyBundle(
    @JvmField val firstProvider: Any?,
    @JvmField val secondProvider: Any?,
    @JvmField val thirdProvider: Any?,
    @JvmField val fourthProvider: Any?,
    @JvmField val firstSource: Any?,
    @JvmField val secondSource: Any?,
    @JvmField val holder: Any?,
)
