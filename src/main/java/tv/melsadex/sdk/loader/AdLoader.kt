/*
 * Drives ad requests through a JavaScript engine: createAdLoader fetches the script asset, builds
 * an engine, attaches the bridges and loads the script, then wraps the engine together with the
 * asset's version. Each request method turns both settings objects into escaped JSON with one
 * shared Moshi instance, evaluates a call into AdLoaderModule and hands the returned value to
 * AdLoaderResult.parse.
 */
package tv.melsadex.sdk.loader

import android.content.Context
import com.squareup.moshi.Moshi
import tv.melsadex.sdk.AdPlacementSettings
import tv.melsadex.sdk.AdRequestSettings
import tv.melsadex.sdk.core.assets.AssetProvider
import tv.melsadex.sdk.core.escapeForJs
import tv.melsadex.sdk.engine.JsCommand
import tv.melsadex.sdk.engine.JsEngine
import tv.melsadex.sdk.engine.JsEngineFactory
import tv.melsadex.sdk.engine.bridges.Bridges
import tv.melsadex.sdk.utils.logger.MelsadexLog
import tv.melsadex.sdk.utils.userConsent.TCFVersionAdapter

internal class AdLoader(
    private val jsEngine: JsEngine,
    internal val assetVersion: String
) {

    suspend fun requestNativeAd(
        callbackId: Int,
        placementSettings: AdPlacementSettings,
        requestSettings: AdRequestSettings,
    ): AdLoaderResult {
        // The callback id goes in as a bare number and each settings object as a single-quoted JS
        // string, so with callbackId 3 the command reads AdLoaderModule.requestNativeAd(3,
        // '<placement json>', '<request json>'); the escaping in toJson stops quotes in the JSON
        // from ending that string early.
        val jsFunctionString =
            JsCommand("AdLoaderModule.requestNativeAd($callbackId, '${placementSettings.toJson()}', '${requestSettings.toJson()}')")
        val result = jsEngine.evaluate(jsFunctionString)
        return AdLoaderResult.parse(result!!)
    }

    suspend fun requestInReadAd(
        callbackId: Int,
        placementSettings: AdPlacementSettings,
        requestSettings: AdRequestSettings,
    ): AdLoaderResult {
        val jsFunctionString =
            JsCommand("AdLoaderModule.requestInReadAd($callbackId, '${placementSettings.toJson()}', '${requestSettings.toJson()}')")
        val result = jsEngine.evaluate(jsFunctionString)
        return AdLoaderResult.parse(result!!)
    }

    companion object {
        // Serializes the settings and escapes them for use inside a quoted JS argument
        private fun Any.toJson(): String {
            val json = moshi.adapter(Any::class.java).toJson(this)
            return json.escapeForJs()
        }

        private val moshi: Moshi by lazy {
            Moshi.Builder()
                .add(TCFVersionAdapter)
                .build()
        }

        internal suspend fun createAdLoader(
            context: Context,
            placementSettings: AdPlacementSettings,
            bridges: Bridges
        ): AdLoader? {
            val asset = AssetProvider.getAsset(context)
            if (asset != null) {
                MelsadexLog.d("AdPlacement", "Init - AdLoader asset recovered")
                val jsEngine = JsEngineFactory.create(context, placementSettings.debugModeEnabled)

                // Bridges are attached before the script loads, so the interface already exists
                // when the script first runs.
                bridges.setupInterface(jsEngine)
                jsEngine.load(asset.script)

                return AdLoader(jsEngine, asset.version)
            }
            // Without an asset no engine is created and the caller gets null.
            return null
        }
    }
}
