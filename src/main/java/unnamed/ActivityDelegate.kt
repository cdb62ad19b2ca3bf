package unnamed

/** The activity that shows the action menu. */
interface ActivityDelegate {
    val window: Window

    fun closeActionMenu(menu: MenuModel)

    /** The activity's window. */
    interface Window {
        // Null when the window has no callback, so callers must check it before use.
        val callback: Callback?
    }

    /** The window's callback. */
    interface Callback {
        fun onMenuOpened(featureId: Int, menu: MenuModel): Boolean
    }
}
