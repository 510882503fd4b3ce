/*
 * Sends every message to Android's log at debug level, without filtering.
 */
package tv.melsadex.sdk.utils.logger

import android.util.Log

internal object MelsadexLog {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }
}
