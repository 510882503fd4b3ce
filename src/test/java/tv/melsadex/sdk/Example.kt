/*
 * A runnable walk-through rather than a check. It lays out a progress bar and a sound button in a
 * 640×360 FrameLayout, starts and draws the bar, and prints a few view and error values. It then
 * has a placement load the asset and request a native ad and an in-read ad, printing each answer.
 * It asserts nothing, so only a thrown exception fails it.
 */
package tv.melsadex.sdk

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.FrameLayout
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.melsadex.sdk.engine.bridges.Bridges
import tv.melsadex.sdk.loader.AdPlacement
import tv.melsadex.sdk.utils.userConsent.TCFVersion
import tv.melsadex.sdk.utils.videoplayer.PlayerException
import tv.melsadex.sdk.utils.videoplayer.ProgressBarView
import tv.melsadex.sdk.utils.videoplayer.SoundButton

/**
 * A short run of the SDK as an app would use it, not a test. Start the stand-in asset server first
 * (see the README), then: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    private class ExamplePlacement(context: Context, settings: AdPlacementSettings) :
        AdPlacement(context, settings, Bridges(emptyMap())) {
        fun run() = runBlocking {
            // This blocks until the placement has its AdLoader, and it throws if none could be
            // made.
            val adLoader = awaitReadyForAdRequests()
            println("asset version: ${adLoader.assetVersion}")
            val request = AdRequestSettings(pageUrl = "https://example.test/article")
            // placementSettings are the settings this placement was built with, so consent and TCF
            // V2 go with both requests.
            val native = adLoader.requestNativeAd(1, placementSettings, request)
            println("native ad: success=${native.success}, ${native.message}")
            val inRead = adLoader.requestInReadAd(2, placementSettings, request)
            println("in-read ad: success=${inRead.success}, ${inRead.message}")
        }
    }

    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        val player = FrameLayout(context)
        val progressBar = ProgressBarView(context)
        val soundButton = SoundButton(context)
        player.addView(progressBar)
        player.addView(soundButton)
        player.layout(0, 0, 640, 360)
        // The bar gets a 4 px strip along the bottom edge, from y 356 to 360.
        progressBar.layout(0, 356, 640, 360)

        progressBar.setDuration(30000.0)
        // With a duration of 30000, start(3000) targets a tenth of the bar, which is 64 of 640 px.
        // The draw just after runs while that animation is under way.
        progressBar.start(3000)
        progressBar.draw(Canvas(Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888)))
        soundButton.setSoundEnabled(false)
        println("progress bar visible: ${progressBar.visibility == View.VISIBLE}")
        println("player error: ${PlayerException(PlayerException.ErrorCode.MEDIAFILE_TIMEOUT).message}")

        ExamplePlacement(context, AdPlacementSettings(consent = "example-consent", tcfVersion = TCFVersion.V2)).run()
    }
}
