/*
 * Robolectric tests of the ad-loading path: saving and reading the asset, building an AdLoader,
 * handing bridges and settings to the script, and keeping the advertising id. Tests that need a
 * download start a local HTTP server at the host, port and path of the asset URL resource. The
 * server sends stubs/melsadex/asset.json, and stopAssetServer shuts it after each test. Placement
 * wraps AdPlacement, so a test can block until the placement hands back its AdLoader.
 */
package tv.melsadex.sdk

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.melsadex.sdk.core.advertising.AdvertisingIdProvider
import tv.melsadex.sdk.core.assets.AssetProvider
import tv.melsadex.sdk.core.assets.prefetch.AssetPrefetcher
import tv.melsadex.sdk.engine.bridges.Bridges
import tv.melsadex.sdk.loader.AdLoader
import tv.melsadex.sdk.loader.AdPlacement
import tv.melsadex.sdk.utils.userConsent.TCFVersion

@RunWith(RobolectricTestRunner::class)
class AdTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The version that stubs/melsadex/asset.json declares, which the tests compare against.
     */
    private val standInVersion = "1.0.0-stand-in"
    private var server: HttpServer? = null

    /** Serves the stand-in asset where the asset URL setting points. */
    private fun startAssetServer() {
        val url = URL(context.getString(R.string.melsadex_asset_url))
        // The path is relative to the working directory, so the tests must run from the folder
        // that holds stubs.
        val body = File("stubs/melsadex/asset.json").readBytes()
        // The server binds to the URL's own host and port. The resource must therefore name a
        // local address with an explicit port, because url.port is -1 when none is given and the
        // socket address then throws.
        server = HttpServer.create(InetSocketAddress(url.host, url.port), 0).apply {
            createContext(url.path) { exchange ->
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
    }

    @After
    fun stopAssetServer() {
        // server is null when the test started no server. stop(0) closes it without waiting for
        // open exchanges.
        server?.stop(0)
    }

    /**
     * TCF V2 is fixed in the settings. ready blocks the test thread until awaitReadyForAdRequests
     * returns the AdLoader.
     */
    private class Placement(context: android.content.Context, bridges: Bridges = Bridges(emptyMap())) :
        AdPlacement(context, AdPlacementSettings(tcfVersion = TCFVersion.V2), bridges) {
        fun ready() = runBlocking { awaitReadyForAdRequests() }
    }

    @Test
    fun createAdLoaderLoadsTheDownloadedAsset() {
        startAssetServer()
        val adLoader = runBlocking { AdLoader.createAdLoader(context, AdPlacementSettings(), Bridges(emptyMap())) }
        assertEquals(standInVersion, adLoader!!.assetVersion)
    }

    @Test
    fun withoutAnAssetThereIsNoAdLoader() {
        // No server is started, so the asset is expected to be missing. createAdLoader then gives
        // null, and the placement's wait throws with the message below.
        assertNull(runBlocking { AdLoader.createAdLoader(context, AdPlacementSettings(), Bridges(emptyMap())) })
        val error = assertThrows(RuntimeException::class.java) { Placement(context).ready() }
        assertEquals("Failed to instantiate adLoader", error.message)
    }

    class Probe {
        var loads = 0

        fun loaded() {
            loads++
        }
    }

    @Test
    fun bridgesAreInPlaceWhenTheScriptFirstRuns() {
        // A saved file lets getAsset skip the download. Its script calls probe.loaded() when
        // loaded, so a count of 1 shows the bridge was registered before the script ran, and that
        // it ran once.
        AssetProvider.savedAssetFile(context).writeText("""{"version": "probe", "script": "probe.loaded();"}""")
        val probe = Probe()
        runBlocking { AdLoader.createAdLoader(context, AdPlacementSettings(), Bridges(mapOf("probe" to probe))) }
        assertEquals(1, probe.loads)
    }

    @Test
    fun requestsCarryTheSettingsIntactToTheScript() {
        startAssetServer()
        val adLoader = Placement(context).ready()
        // The URL holds an apostrophe, a backslash and double quotes, any of which would end or
        // change a quoted JS literal unless escaped. The script's echo must match it exactly.
        val pageUrl = """https://example.test/it's\a "page""""
        val placement = AdPlacementSettings(consent = "it's", tcfVersion = TCFVersion.V2)
        val native = runBlocking { adLoader.requestNativeAd(1, placement, AdRequestSettings(pageUrl)) }
        assertTrue(native.success)
        assertEquals("native ad 1 for $pageUrl, TCF 2", native.message)

        // The request has no page URL, so the served script answers with failure and names the
        // missing field.
        val inRead = runBlocking { adLoader.requestInReadAd(2, placement, AdRequestSettings()) }
        assertFalse(inRead.success)
        assertEquals("inread ad 2: no pageUrl", inRead.message)
    }

    @Test
    fun adPlacementFetchesTheAdvertisingIdAndTheAdLoader() {
        startAssetServer()
        assertEquals(standInVersion, Placement(context).ready().assetVersion)
        // The client keeps its id in preferences, so this second call returns the id the placement
        // fetched.
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(context).id, AdvertisingIdProvider.advertisingId)
        assertFalse(AdvertisingIdProvider.limitAdTrackingEnabled)
    }

    @Test
    fun prefetchSavesTheAssetAndGetAssetPrefersTheSavedOne() {
        startAssetServer()
        AssetPrefetcher.prefetch(context)
        // The saved file must hold exactly the bytes the server sent.
        assertEquals(File("stubs/melsadex/asset.json").readText(), AssetProvider.savedAssetFile(context).readText())

        // The server is still up here, so getting "saved" back shows that the saved copy wins over
        // a download.
        AssetProvider.savedAssetFile(context).writeText("""{"version": "saved", "script": ""}""")
        assertEquals("saved", AssetProvider.getAsset(context)!!.version)
    }

    @Test
    fun advertisingIdProviderKeepsTheIdAndFlag() {
        AdvertisingIdProvider.fetch(context)
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(context).id, AdvertisingIdProvider.advertisingId)
        assertFalse(AdvertisingIdProvider.limitAdTrackingEnabled)
    }
}
