/*
 * Refreshes the saved file that AssetProvider.getAsset prefers. The download and the write to a
 * temporary file both finish before the rename over the target. A failed download or write
 * therefore leaves any older saved file as it was.
 */
package tv.melsadex.sdk.core.assets.prefetch

import android.content.Context
import java.io.File
import java.io.IOException
import tv.melsadex.sdk.core.assets.AssetProvider
import tv.melsadex.sdk.utils.logger.MelsadexLog

internal object AssetPrefetcher {
    private const val TAG = "AssetPrefetcher"

    /**
     * Downloads the asset and saves it, through a temporary file so that a reader never sees half
     * of it. Errors are logged.
     */
    fun prefetch(context: Context) {
        try {
            val target = AssetProvider.savedAssetFile(context)
            // The temporary file sits in the target's own directory, so the rename stays within
            // one file system.
            val temp = File.createTempFile("melsadex_asset", ".tmp", target.parentFile)
            temp.writeText(AssetProvider.download(context))
            if (!temp.renameTo(target)) {
                temp.delete()
                throw IOException("Cannot save $target")
            }
            MelsadexLog.d(TAG, "Asset saved")
        } catch (e: Exception) {
            MelsadexLog.d(TAG, "Prefetch failed: $e")
        }
    }
}
