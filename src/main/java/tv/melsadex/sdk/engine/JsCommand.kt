/*
 * Wraps one script for JsEngine.evaluate.
 */
package tv.melsadex.sdk.engine

internal class JsCommand(val script: String)
