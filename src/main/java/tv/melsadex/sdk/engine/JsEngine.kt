/*
 * Holds one Rhino global scope that is shared by the bridge objects, the loaded asset and every
 * later command. Names that the asset defines therefore stay visible to commands. Each call enters
 * a Rhino context on the calling thread and leaves it afterwards. The @Synchronized inContext
 * makes calls on one engine run one at a time.
 */
package tv.melsadex.sdk.engine

import org.mozilla.javascript.Context as RhinoContext
import org.mozilla.javascript.ContextFactory
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.Undefined
import tv.melsadex.sdk.utils.logger.MelsadexLog

/**
 * Runs scripts in one Rhino scope, interpreted, one call at a time.
 */
internal class JsEngine(private val debugModeEnabled: Boolean) {
    private val scope: ScriptableObject = inContext { it.initStandardObjects() }

    fun addJavascriptInterface(bridge: Any, name: String) {
        inContext { ScriptableObject.putProperty(scope, name, RhinoContext.javaToJS(bridge, scope)) }
    }

    fun load(script: String) {
        inContext { it.evaluateString(scope, script, "asset", 1, null) }
    }

    /**
     * Returns the command's answer as text, or null when it is undefined or null.
     */
    fun evaluate(command: JsCommand): String? {
        if (debugModeEnabled) {
            MelsadexLog.d(TAG, command.script)
        }
        return inContext {
            val result = it.evaluateString(scope, command.script, "command", 1, null)
            // Any other value goes through Rhino's conversion to text, so the number 2 comes back
            // as "2".
            if (result == null || Undefined.isUndefined(result)) null else RhinoContext.toString(result)
        }
    }

    @Synchronized
    private fun <T> inContext(block: (RhinoContext) -> T): T {
        val rhino = ContextFactory.getGlobal().enterContext()
        try {
            // At -1, Rhino interprets scripts instead of compiling them to JVM classes, which
            // Android cannot load.
            rhino.optimizationLevel = -1
            return block(rhino)
        } finally {
            // This exit pairs the enter above even when the block throws.
            RhinoContext.exit()
        }
    }

    private companion object {
        private const val TAG = "JsEngine"
    }
}
