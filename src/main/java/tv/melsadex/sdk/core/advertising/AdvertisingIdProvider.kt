/*
 * Keeps the device's advertising id and limit-ad-tracking flag in volatile fields, so a thread
 * that did not fetch them sees the latest values. Until a fetch succeeds, they hold null and
 * false.
 */
package tv.melsadex.sdk.core.advertising

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import tv.melsadex.sdk.utils.logger.MelsadexLog

internal object AdvertisingIdProvider {
    @Volatile
    var advertisingId: String? = null
        private set

    @Volatile
    var limitAdTrackingEnabled: Boolean = false
        private set

    /**
     * Reads and keeps the advertising id and the limit-ad-tracking flag. A failure is logged.
     */
    fun fetch(context: Context) {
        try {
            val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
            // Both fields are set only after the call returns, so a failed fetch leaves the
            // earlier values as they were.
            advertisingId = info.id
            limitAdTrackingEnabled = info.isLimitAdTrackingEnabled
        } catch (e: Exception) {
            MelsadexLog.d("AdvertisingIdProvider", "Advertising id unavailable: $e")
        }
    }
}
