package unnamed

/** Presents a menu and reports to its callback. */
open class MenuPresenterBase {
    /**
     * Both stay null until set, so users must check them before use.
     */
    @JvmField
    var menu: MenuModel? = null

    @JvmField
    var callback: MenuCallback? = null
}

/** Presents the overflow menu. */
class OverflowMenuPresenter : MenuPresenterBase()
