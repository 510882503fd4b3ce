/*
 * A parsed asset holding a version label and script text, both required when Moshi reads it.
 */
package tv.melsadex.sdk.core.assets

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class Asset(
    val version: String,
    val script: String,
)
