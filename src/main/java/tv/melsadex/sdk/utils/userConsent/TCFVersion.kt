/*
 * Names the TCF versions with their numbers. Once added to a Moshi builder, the adapter writes V2
 * as 2.
 */
package tv.melsadex.sdk.utils.userConsent

import com.squareup.moshi.ToJson

enum class TCFVersion(val value: Int) {
    V1(1),
    V2(2),
}

/**
 * Writes a TCF version as its number.
 */
object TCFVersionAdapter {
    @ToJson
    fun toJson(version: TCFVersion): Int {
        return version.value
    }
}
