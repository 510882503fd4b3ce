/*
 * Robolectric tests of the video-player widgets. They cover how PlayerException builds its
 * message, SoundButton's defaults, icon swap and saved state, and ProgressBarView's animation,
 * visibility lock, reset and saved state. Helpers lay out a 500×4 bar inside a parent and read the
 * last rectangle a view draws on a recording canvas. They also name a button's icon by the
 * drawable resource id it came from, and pass saved state through a real Parcel, so restoring uses
 * the unparcelled copy.
 */
package tv.melsadex.sdk

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.melsadex.sdk.utils.videoplayer.PlayerException
import tv.melsadex.sdk.utils.videoplayer.PlayerException.ErrorCode
import tv.melsadex.sdk.utils.videoplayer.ProgressBarView
import tv.melsadex.sdk.utils.videoplayer.SoundButton

@RunWith(RobolectricTestRunner::class)
class VideoPlayerTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun playerExceptionFormatsItsCode() {
        val plain = PlayerException(ErrorCode.MEDIAFILE_TIMEOUT)
        // The code alone gives its number. A cause with a message gives the code name and that
        // message, and a cause without a message gives the number and "null".
        assertEquals("402", plain.message)
        assertEquals(ErrorCode.MEDIAFILE_TIMEOUT, plain.getCodeError())
        assertEquals("GENERAL_VPAID_ERROR boom", PlayerException(ErrorCode.GENERAL_VPAID_ERROR, Exception("boom")).message)
        assertEquals("401 null", PlayerException(ErrorCode.FILE_NOT_FOUND, Exception()).message)
    }

    @Test
    fun soundButtonSwapsItsIconAndKeepsItsStateAcrossRestore() {
        val button = SoundButton(context).apply { id = 7 }
        assertEquals(View.GONE, button.visibility)
        assertEquals(32, button.layoutParams.width)
        assertEquals(8, button.paddingLeft)
        assertNotNull(button.colorFilter)
        assertEquals(R.drawable.melsadex_ic_sound_button_disabled, iconOf(button))

        // Turning sound off shows the enabled icon, while the default showed the disabled one. The
        // test fixes this pairing.
        button.setSoundEnabled(false)
        assertEquals(R.drawable.melsadex_ic_sound_button_enabled, iconOf(button))

        // The button is made visible before the restore to show that a state not marked hidden
        // leaves visibility alone.
        val restored = SoundButton(context).apply { id = 7; visibility = View.VISIBLE }
        // restoreHierarchyState matches saved state by view id, which is why both buttons carry id
        // 7.
        restored.restoreHierarchyState(throughParcel(saveState(button)))
        assertEquals(R.drawable.melsadex_ic_sound_button_enabled, iconOf(restored))
        assertEquals(View.VISIBLE, restored.visibility)
    }

    @Test
    fun restoredHiddenSoundButtonStaysGone() {
        // The state saved for id 7 is marked hidden before parcelling, so the restore must force
        // GONE over the VISIBLE set below.
        val state = saveState(SoundButton(context).apply { id = 7 })
        (state[7] as SoundButton.SoundButtonSavedState).setHidden(true)
        val restored = SoundButton(context).apply { id = 7; visibility = View.VISIBLE }
        restored.restoreHierarchyState(throughParcel(state))
        assertEquals(View.GONE, restored.visibility)
    }

    /** The bar moves one unit of progress per wall-clock millisecond: 1000 of 10000 fills 50 of 500 px. */
    @Test
    fun progressBarAnimatesTowardItsTargetAndResets() {
        val bar = progressBar()
        bar.setDuration(10000.0)
        bar.start(1000)
        assertEquals(View.VISIBLE, bar.visibility)
        // Just after start, the animation has barely begun, so less than the 50 px target is
        // drawn. After 1100 ms, which is past the 1000 ms a move of 1000 units takes, the bar
        // reaches 50 px, since 1000/10000 of 500 px is 50.
        assertTrue(drawnWidth(bar) < 50)
        Thread.sleep(1100)
        assertEquals(50, drawnWidth(bar))

        // An animated start to a lower target leaves the bar where it is.
        bar.start(500)
        assertEquals(50, drawnWidth(bar))

        // The ids match so the bar's state reaches the new view, which draws 50 px at once,
        // without waiting.
        val restored = progressBar().apply { id = 3 }
        bar.id = 3
        restored.restoreHierarchyState(throughParcel(saveState(bar)))
        assertEquals(50, drawnWidth(restored))

        // reset hides the bar and sets it back to zero, so the next start animates from 0 up to 50
        // again.
        bar.reset()
        assertEquals(View.GONE, bar.visibility)
        assertEquals(0, drawnWidth(bar))
        bar.start(1000)
        Thread.sleep(1100)
        assertEquals(50, drawnWidth(bar))
    }

    @Test
    fun lockedProgressBarDropsVisibilityChanges() {
        val bar = progressBar()
        bar.setDuration(1000.0)
        // hideAndLock hides the bar and drops later visibility changes until showAndUnlock, both
        // from start and from a direct set. reset hides the bar again even after unlocking.
        bar.hideAndLock()
        bar.start(500)
        bar.visibility = View.VISIBLE
        assertEquals(View.GONE, bar.visibility)
        bar.showAndUnlock()
        assertEquals(View.VISIBLE, bar.visibility)
        bar.reset()
        assertEquals(View.GONE, bar.visibility)
    }

    private fun progressBar(): ProgressBarView {
        val bar = ProgressBarView(context)
        FrameLayout(context).addView(bar)
        // A width of 500 px makes each tenth of the duration worth 50 px.
        bar.layout(0, 0, 500, 4)
        return bar
    }

    private fun drawnWidth(view: View): Int {
        var drawn = Rect()
        // Only the drawRect(Rect, Paint) overload is recorded, and a copy of the last one is kept.
        // When none is called, the width is that of the empty Rect, 0.
        view.draw(object : Canvas() {
            override fun drawRect(rect: Rect, paint: Paint) {
                drawn = Rect(rect)
            }
        })
        return drawn.width()
    }

    /**
     * Robolectric's shadow gives the resource id the drawable was created from.
     */
    private fun iconOf(button: SoundButton): Int = shadowOf(button.drawable).createdFromResId

    private fun saveState(view: View): SparseArray<Parcelable> =
        SparseArray<Parcelable>().also { view.saveHierarchyState(it) }

    private fun throughParcel(state: SparseArray<Parcelable>): SparseArray<Parcelable> {
        val parcel = Parcel.obtain()
        // Only the first entry is parcelled, so each state map must hold the state of one
        // childless view.
        parcel.writeParcelable(state.valueAt(0), 0)
        parcel.setDataPosition(0)
        // The test's class loader is passed so that the view's own saved-state class can be found.
        val restored = parcel.readParcelable(javaClass.classLoader, Parcelable::class.java)
        return SparseArray<Parcelable>().apply { put(state.keyAt(0), restored) }
    }
}
