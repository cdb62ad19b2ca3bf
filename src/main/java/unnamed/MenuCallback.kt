package unnamed

/** Receives a menu's close and prepare events. */
interface MenuCallback {
    fun onPanelClosed(menu: MenuModel, allMenusAreClosing: Boolean)

    fun onPrepareMenu(menu: MenuModel): Boolean
}
