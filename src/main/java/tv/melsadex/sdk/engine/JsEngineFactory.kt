/*
 * Makes a new JsEngine, with its own scope, on each call.
 */
package tv.melsadex.sdk.engine

import android.content.Context

internal object JsEngineFactory {
    @Suppress("UNUSED_PARAMETER")
    fun create(context: Context, debugModeEnabled: Boolean): JsEngine {
        return JsEngine(debugModeEnabled)
    }
}
