// Stand-in for Google Play services' advertising-id client, which no registry here serves. It
// answers an id made once per install (a random UUID kept in SharedPreferences) and tracking not
// limited.
package com.google.android.gms.ads.identifier

import android.content.Context
import java.util.UUID

/**
 * This never throws, even on the main thread, where the Play services client throws
 * IllegalStateException.
 */
class AdvertisingIdClient {
    class Info(val id: String?, val isLimitAdTrackingEnabled: Boolean)

    companion object {
        @JvmStatic
        fun getAdvertisingIdInfo(context: Context): Info {
            val preferences = context.getSharedPreferences("advertising_id_stand_in", Context.MODE_PRIVATE)
            val id = preferences.getString("id", null) ?: UUID.randomUUID().toString().also {
                preferences.edit().putString("id", it).apply()
            }
            return Info(id, false)
        }
    }
}
