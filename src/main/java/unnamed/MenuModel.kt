package unnamed

/** A menu that can be closed. */
open class MenuModel {
    @JvmField
    var closed = false

    /**
     * A plain menu is its own root; SubMenuModel overrides this.
     */
    open fun rootMenu(): MenuModel = this

    fun close(allMenusAreClosing: Boolean) {
        closed = true
    }
}
