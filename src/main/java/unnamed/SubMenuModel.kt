package unnamed

/** A menu opened from a parent menu. */
class SubMenuModel(@JvmField val parentMenu: MenuModel) : MenuModel() {
    /**
     * Walks up through the parents, so nested submenus all share one root.
     */
    override fun rootMenu(): MenuModel = parentMenu.rootMenu()
}
