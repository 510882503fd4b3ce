/*
 * Lets a caller start a progress display at a position, or clear it.
 */
package tv.melsadex.sdk.utils.videoplayer

internal interface ProgressControl {
    fun reset()

    fun start(progress: Long)
}
