/*
 * Carries per-request options for Moshi, just an optional page URL.
 */
package tv.melsadex.sdk

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class AdRequestSettings(
    val pageUrl: String? = null,
)
