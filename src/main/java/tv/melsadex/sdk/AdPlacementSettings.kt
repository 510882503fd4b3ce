/*
 * Carries placement-wide options for Moshi: a debug-logging switch, an optional consent string and
 * its TCF version.
 */
package tv.melsadex.sdk

import com.squareup.moshi.JsonClass
import tv.melsadex.sdk.utils.userConsent.TCFVersion

@JsonClass(generateAdapter = true)
class AdPlacementSettings(
    val debugModeEnabled: Boolean = false,
    val consent: String? = null,
    val tcfVersion: TCFVersion? = null,
)
