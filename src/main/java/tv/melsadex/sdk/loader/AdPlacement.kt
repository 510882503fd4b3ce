/*
 * Starts asset prefetching, advertising-id fetching and AdLoader creation as background coroutines
 * as soon as a placement is constructed. Subclasses call awaitReadyForAdRequests to wait for the
 * id and loader jobs and receive the loader.
 */
package tv.melsadex.sdk.loader

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import tv.melsadex.sdk.AdPlacementSettings
import tv.melsadex.sdk.core.advertising.AdvertisingIdProvider
import tv.melsadex.sdk.core.assets.prefetch.AssetPrefetcher
import tv.melsadex.sdk.engine.bridges.Bridges
import tv.melsadex.sdk.utils.logger.MelsadexLog

internal abstract class AdPlacement(
    protected val context: Context,
    protected val placementSettings: AdPlacementSettings,
    protected val bridges: Bridges
) {
    /**
     * Written by adLoaderJob and read only after that job has been joined.
     */
    private var adLoader: AdLoader? = null

    init {
        // The prefetch job is not kept, so awaitReadyForAdRequests never waits for it.
        CoroutineScope(Dispatchers.Default).launch {
            AssetPrefetcher.prefetch(context)
        }
        MelsadexLog.d(TAG, "Init advertising ids and adLoader...")
    }

    // init AdLoader steps in parallel
    private val advertisingIdsJob = CoroutineScope(Dispatchers.IO).launch {
        AdvertisingIdProvider.fetch(context)
        MelsadexLog.d(TAG, "Init - Advertising ids OK")

    }
    private val adLoaderJob = CoroutineScope(Dispatchers.IO).launch {
        adLoader = AdLoader.createAdLoader(context, placementSettings, bridges)
        MelsadexLog.d(TAG, "Init - AdLoader OK")

    }

    protected suspend fun awaitReadyForAdRequests(): AdLoader {
        joinAll(
            advertisingIdsJob,
            adLoaderJob,
        )
        // A loader left null, for example because no asset was available, surfaces here as a
        // RuntimeException.
        return adLoader ?: throw RuntimeException("Failed to instantiate adLoader")
    }

    private companion object {
        private const val TAG = "AdPlacement"
    }
}
