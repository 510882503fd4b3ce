/*
 * Draws a thin bar along the bottom of its parent, filled to progress over duration, and animates
 * toward each new position by redrawing itself until it gets there. Callers set the duration and
 * then call start with positions. The nested tracker holds progress and timing, and onDraw both
 * advances it and paints it. Progress and duration survive state saving, and hideAndLock keeps the
 * view hidden until showAndUnlock.
 */
package tv.melsadex.sdk.utils.videoplayer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.math.min
import tv.melsadex.sdk.common.DisplayUtils
import tv.melsadex.sdk.common.UiThread

internal class ProgressBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), ProgressControl {
    private val paint = Paint()
    private val progressRect = Rect()
    private var visibilityLocked: Boolean = false
    private var tracker: ProgressTracker = ProgressTracker()


    /**
     * Progress advances by wall-clock milliseconds, so one unit of progress equals one millisecond
     * of animation. Remaining is the distance still to cover.
     */
    internal class ProgressTracker {
        private var progress: Double = 0.0
        private var duration = 0.0
        private var percent: Double = 0.0
        private var remaining: Double = 0.0
        private var lastTime = 0.0

        fun getProgress(): Double {
            return progress
        }

        fun setProgress(progress: Double) {
            remaining = 0.0
            this.progress = progress
        }

        fun getPercent(): Double {
            return percent
        }

        // Stores the distance to the target, not the target itself. A target at or below the
        // current progress gives remaining <= 0, so isRunning is false and the bar does not move.
        fun start(progress: Double, time: Double) {
            this.remaining = progress - this.progress
            this.lastTime = time
        }

        fun restoreProgress(progress: Double) {
            this.progress = progress
        }

        fun setDuration(duration: Double) {
            this.duration = duration
        }

        fun isRunning(): Boolean {
            return remaining > 0
        }

        fun getDuration(): Double {
            return duration
        }

        fun update(currentTime: Double) {
            // Advance by the elapsed time, never past the animation target
            if (isRunning()) {
                // Example: at progress 40, start(50, 1000) gives remaining 10. Then update(1033)
                // takes min(33, 10) = 10, ending at 50 with remaining 0.
                val diff = min(currentTime - lastTime, remaining)
                progress += diff
                remaining -= diff
                lastTime = currentTime
            }

            // Recomputed on every call, even when idle. With duration 200 and progress 50 this is
            // 25; while duration is still 0 the result is NaN or infinite.
            percent = progress / duration * 100
        }
    }

    init {
        tag = "MelsadexPlayerProgressBar"
        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 4), Gravity.BOTTOM or Gravity.START
        )
        paint.color = Color.parseColor("#7DB6E4")
    }

    private fun setProgress(progress: Double, animated: Boolean) {
        if (animated) {
            tracker.start(progress, System.currentTimeMillis().toDouble())
        } else {
            tracker.setProgress(progress)
        }
        postInvalidate()
    }

    /**
     * Starts a fresh tracker that keeps only the duration, so progress returns to 0. The hide is
     * ignored while visibility is locked.
     */
    override fun reset() {
        UiThread.runOnUiThread { visibility = GONE }
        val tracker = ProgressTracker()
        tracker.setDuration(this.tracker.getDuration())
        this.tracker = tracker
    }

    /**
     * Uses the animated path, so the bar slides from its current progress to the new position.
     */
    override fun start(progress: Long) {
        if (visibility != VISIBLE) {
            UiThread.runOnUiThread { visibility = VISIBLE }
        }
        UiThread.runOnUiThread { setProgress(progress.toDouble(), true) }
    }

    fun setDuration(duration: Double) {
        tracker.setDuration(duration)
    }

    /**
     * Calls super.setVisibility directly because the overridden setVisibility drops changes while
     * locked.
     */
    fun hideAndLock() {
        visibilityLocked = true
        UiThread.runOnUiThread { super.setVisibility(View.GONE) }
    }

    fun showAndUnlock() {
        visibilityLocked = false
        UiThread.runOnUiThread { super.setVisibility(View.VISIBLE) }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        tracker.update(System.currentTimeMillis().toDouble())
        progressRect.bottom = height
        // Left and top stay at 0, so the filled part grows from the start edge. A NaN percent
        // converts to a width of 0.
        progressRect.right = (tracker.getPercent() * width / 100).toInt()
        canvas.drawRect(progressRect, paint)
        // Schedules the next frame about 33 ms later, only while the tracker still has distance to
        // cover.
        if (tracker.isRunning()) {
            postInvalidateDelayed(33)
        }
    }

    /**
     * The animation distance is not saved, so restoring lands on the progress reached at save time
     * and stops there.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is ProgressSavedState) {
            super.onRestoreInstanceState(state.superState)
            tracker.restoreProgress(state.getProgress())
            tracker.setDuration(state.getDuration())
            setProgress(tracker.getProgress(), false)
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val savedState = ProgressSavedState(super.onSaveInstanceState())
        savedState.setProgress(tracker.getProgress())
        savedState.setDuration(tracker.getDuration())
        return savedState
    }

    internal class ProgressSavedState : BaseSavedState {
        private var progress: Double = 0.0
        private var duration: Double = 0.0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ProgressSavedState> =
                object : Parcelable.Creator<ProgressSavedState> {
                    override fun createFromParcel(source: Parcel): ProgressSavedState {
                        return ProgressSavedState(source)
                    }

                    override fun newArray(size: Int): Array<ProgressSavedState?> {
                        return arrayOfNulls<ProgressSavedState>(size)
                    }
                }
        }

        constructor(parcelable: Parcelable?) : super(parcelable)

        private constructor(parcel: Parcel) : super(parcel) {
            progress = parcel.readDouble()
            duration = parcel.readDouble()
        }

        fun getProgress(): Double {
            return progress
        }

        fun setProgress(progress: Double) {
            this.progress = progress
        }

        fun getDuration(): Double {
            return duration
        }

        fun setDuration(duration: Double) {
            this.duration = duration
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeDouble(progress)
            out.writeDouble(duration)
        }
    }

    /**
     * Ignores every visibility change while hideAndLock is in effect, including those from reset
     * and start.
     */
    override fun setVisibility(visibility: Int) {
        if (!visibilityLocked)
            super.setVisibility(visibility)
    }
}
