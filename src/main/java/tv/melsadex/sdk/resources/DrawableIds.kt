/*
 * Exposes three drawable resource ids of this module under their resource names.
 */
package tv.melsadex.sdk.resources

import tv.melsadex.sdk.R

internal object DrawableIds {
    val melsadex_ic_sound_button_disabled = R.drawable.melsadex_ic_sound_button_disabled
    val melsadex_ic_sound_button_enabled = R.drawable.melsadex_ic_sound_button_enabled
    val melsadex_button_selector = R.drawable.melsadex_button_selector
}
