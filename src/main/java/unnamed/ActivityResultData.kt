package unnamed

import android.content.Intent

/** The result of an activity: its code and data. */
class ActivityResultData(@JvmField val resultCode: Int, @JvmField val data: Intent?)
