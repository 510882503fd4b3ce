/*
 * A small square image button pinned to the bottom-end corner of a FrameLayout parent. It starts
 * hidden, and its icon reflects a sound on/off flag set through setSoundEnabled. Icon changes are
 * posted to the UI thread. The hidden and sound flags survive state saving through a nested saved
 * state, which restore uses to either hide the button or redraw its icon.
 */
package tv.melsadex.sdk.utils.videoplayer

import android.content.Context
import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageButton
import tv.melsadex.sdk.resources.DrawableIds
import tv.melsadex.sdk.common.DisplayUtils
import tv.melsadex.sdk.common.UiThread

class SoundButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageButton(context, attrs, defStyleAttr) {
    private var visibilityLocked = false
    private var soundEnabled: Boolean = true
    private var hidden: Boolean = false

    init {
        tag = "MelsadexPlayerSoundButton"
        // 32 dp square with 8 dp padding on each side, leaving a 16 dp area for the icon.
        layoutParams = FrameLayout.LayoutParams(DisplayUtils.dpToPx(context, 32), DisplayUtils.dpToPx(context, 32), Gravity.BOTTOM or Gravity.END)

        val buttonPadding = DisplayUtils.dpToPx(context, 8)
        setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding)

        // Starts with the same icon that setSoundEnabled(true) shows, matching the default
        // soundEnabled of true.
        setImageResource(DrawableIds.melsadex_ic_sound_button_disabled)
        scaleType = ScaleType.FIT_CENTER

        setBackgroundResource(DrawableIds.melsadex_button_selector)
        visibility = GONE

        // Tints the drawable white, whichever icon is set.
        setColorFilter(Color.WHITE)
    }

    /**
     * The flag is stored at once, but the icon switches on the UI thread. Enabled sound shows the
     * resource named ..._disabled, and disabled sound shows the one named ..._enabled.
     */
    fun setSoundEnabled(soundEnabled: Boolean) {
        this.soundEnabled = soundEnabled
        UiThread.runOnUiThread {
            if (soundEnabled) {
                setImageResource(DrawableIds.melsadex_ic_sound_button_disabled)
            } else {
                setImageResource(DrawableIds.melsadex_ic_sound_button_enabled)
            }
        }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is SoundButtonSavedState) {
            super.onRestoreInstanceState(state.superState)
            hidden = state.isHidden()
            soundEnabled = state.isSoundEnabled()

            // A hidden button is only set to GONE and keeps whatever icon it has. Otherwise
            // setSoundEnabled redraws the icon for the restored flag.
            if (hidden) {
                visibility = GONE
            } else {
                setSoundEnabled(soundEnabled)
            }
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable {
        val savedState = SoundButtonSavedState(super.onSaveInstanceState())
        savedState.setHidden(hidden)
        savedState.setSoundEnabled(soundEnabled)
        return savedState
    }

    class SoundButtonSavedState : BaseSavedState {
        private var hidden = false
        private var soundEnabled = false

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SoundButtonSavedState> = object : Parcelable.Creator<SoundButtonSavedState> {
                override fun createFromParcel(source: Parcel): SoundButtonSavedState {
                    return SoundButtonSavedState(source)
                }

                override fun newArray(size: Int): Array<SoundButtonSavedState?> {
                    return arrayOfNulls<SoundButtonSavedState>(size)
                }
            }
        }

        constructor(parcelable: Parcelable?) : super(parcelable)

        private constructor(parcel: Parcel) : super(parcel) {
            // Booleans travel as ints, with 1 for true and any other value for false. They are
            // read in the same hidden-then-sound order that writeToParcel uses.
            hidden = parcel.readInt() == 1
            soundEnabled = parcel.readInt() == 1
        }

        fun setSoundEnabled(soundEnabled: Boolean) {
            this.soundEnabled = soundEnabled
        }

        fun isSoundEnabled(): Boolean {
            return soundEnabled
        }

        fun setHidden(hidden: Boolean) {
            this.hidden = hidden
        }

        fun isHidden(): Boolean {
            return hidden
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(if (hidden) 1 else 0)
            out.writeInt(if (soundEnabled) 1 else 0)
        }
    }

    /**
     * Drops visibility changes while visibilityLocked is true, so layout code cannot show or hide
     * a locked button.
     */
    override fun setVisibility(visibility: Int) {
        if (!visibilityLocked) {
            super.setVisibility(visibility)
        }
    }
}
