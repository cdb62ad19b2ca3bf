package unnamed

import android.content.Intent
import java.util.ArrayDeque

/** The fragments and the intent-sender launches waiting for their results. */
class FragmentRegistry {
    /**
     * Launches that await results, each holding the fragment's who and its request code.
     */
    @JvmField
    val pendingLaunches = ArrayDeque<LaunchedFragment>()

    @JvmField
    val fragmentStore = FragmentStore()

    /** The fragments by who. */
    class FragmentStore {
        @JvmField
        val fragments = HashMap<String, Fragment>()

        // Null when no fragment is stored under that who.
        fun findFragmentByWho(who: String): Fragment? = fragments[who]
    }

    /** The app's fragment. */
    interface Fragment {
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    }
}

/** A launch made for a fragment. */
class LaunchedFragment(@JvmField val who: String, @JvmField val requestCode: Int)
