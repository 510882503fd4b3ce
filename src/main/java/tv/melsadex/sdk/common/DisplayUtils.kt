/*
 * Turns a dp value into pixels by the screen density, rounded to the nearest pixel, so 10 dp at
 * density 2.75 gives 28.
 */
package tv.melsadex.sdk.common

import android.content.Context
import kotlin.math.roundToInt

internal object DisplayUtils {
    fun dpToPx(context: Context, dp: Int): Int {
        return (dp * context.resources.displayMetrics.density).roundToInt()
    }
}
