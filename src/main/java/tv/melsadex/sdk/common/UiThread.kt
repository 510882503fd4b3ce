/*
 * Gets work onto the Android main thread. A posted action runs later, so the caller must not count
 * on it having run when the call returns.
 */
package tv.melsadex.sdk.common

import android.os.Handler
import android.os.Looper

internal object UiThread {
    /**
     * Runs the action at once when called on the main thread, else posts it to the main looper.
     */
    fun runOnUiThread(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            Handler(Looper.getMainLooper()).post(action)
        }
    }
}
