package unnamed

/** The apps by name. */
object AppRegistry {
    private val apps = HashMap<String, App>()

    /** The app registered under the name; IllegalStateException when there is none. */
    @JvmStatic
    fun getApp(name: String): App = synchronized(apps) { apps[name] } ?: throw IllegalStateException("No app named $name")

    /** An app, registered under its name while it lives. */
    class App(@JvmField val name: String) {
        init {
            // Registered on construction. A later App with the same name replaces this one, and
            // deleting either removes the name.
            synchronized(apps) { apps[name] = this }
        }

        fun delete() {
            synchronized(apps) { apps.remove(name) }
        }
    }
}
