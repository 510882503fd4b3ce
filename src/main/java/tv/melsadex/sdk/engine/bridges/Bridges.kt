/*
 * Puts each named object into an engine's scope as a global. Call setupInterface before loading a
 * script that uses these names.
 */
package tv.melsadex.sdk.engine.bridges

import tv.melsadex.sdk.engine.JsEngine

/**
 * The objects that the ad script reaches, each under its name.
 */
internal class Bridges(private val interfaces: Map<String, Any>) {
    fun setupInterface(jsEngine: JsEngine) {
        interfaces.forEach { (name, bridge) -> jsEngine.addJavascriptInterface(bridge, name) }
    }
}
