/*
 * Supplies the asset by first trying the copy saved in app storage and then a download from the
 * URL in a string resource. Both are parsed with one Moshi adapter, built on first use. read turns
 * any failure into a log line and null: a missing file, a network error or bad JSON. getAsset then
 * falls through to the next source, and it gives null only when both fail.
 */
package tv.melsadex.sdk.core.assets

import android.content.Context
import com.squareup.moshi.Moshi
import java.io.File
import java.net.URL
import tv.melsadex.sdk.R
import tv.melsadex.sdk.utils.logger.MelsadexLog

internal object AssetProvider {
    private const val TAG = "AssetProvider"
    private val adapter by lazy { Moshi.Builder().build().adapter(Asset::class.java) }

    /** Where AssetPrefetcher saves the asset. */
    fun savedAssetFile(context: Context): File {
        return File(context.filesDir, "melsadex_asset.json")
    }

    fun download(context: Context): String {
        // readText blocks on the network, so it must be called off the main thread.
        return URL(context.getString(R.string.melsadex_asset_url)).readText()
    }

    /**
     * The saved asset, else a freshly downloaded one; null when neither can be had.
     */
    fun getAsset(context: Context): Asset? {
        return read("saved") { savedAssetFile(context).readText() }
            ?: read("downloaded") { download(context) }
    }

    private fun read(source: String, json: () -> String): Asset? {
        return try {
            // fromJson gives null for the text null, and that also falls through to the download.
            adapter.fromJson(json())
        } catch (e: Exception) {
            MelsadexLog.d(TAG, "No $source asset: $e")
            null
        }
    }
}
