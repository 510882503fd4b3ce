/*
 * Escapes backslashes first, because escaping them later would double the backslashes just added
 * before quotes and line breaks.
 */
package tv.melsadex.sdk.core

/**
 * Escapes the text so that it can sit inside a single-quoted JS string literal.
 */
internal fun String.escapeForJs(): String {
    return replace("\\", "\\\\")
        .replace("'", "\\'")
        .replace("\n", "\\n")
        .replace("\r", "\\r")
}
