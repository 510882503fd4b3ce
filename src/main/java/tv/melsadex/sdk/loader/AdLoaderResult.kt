/*
 * Parses a JSON answer into a success flag and an optional message, using one lazily built Moshi
 * adapter. Malformed input throws, and the JSON literal null throws at the !!.
 */
package tv.melsadex.sdk.loader

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

@JsonClass(generateAdapter = true)
internal class AdLoaderResult(
    val success: Boolean,
    val message: String?,
) {
    companion object {
        private val adapter by lazy { Moshi.Builder().build().adapter(AdLoaderResult::class.java) }

        fun parse(json: String): AdLoaderResult {
            return adapter.fromJson(json)!!
        }
    }
}
