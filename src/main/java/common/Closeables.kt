package common

import java.io.Closeable
import java.io.File

// Null-safe string, collection, array and IO helpers shared by the Java code (called as CloseablesKt.*).

fun isNotEmpty(text: CharSequence?): Boolean = text != null && text.length > 0

fun isNotEmpty(items: Collection<*>?): Boolean = items != null && !items.isEmpty()

fun isNotEmpty(items: Array<*>?): Boolean = items != null && items.size > 0

fun isNullOrEmpty(text: CharSequence?): Boolean = text == null || text.length == 0

fun isNullOrEmpty(items: Collection<*>?): Boolean = items == null || items.isEmpty()

fun isNullOrEmpty(values: DoubleArray?): Boolean = values == null || values.size == 0

/** Objects that are neither text nor a collection are "empty" only when null. */
fun isNullOrEmpty(value: Any?): Boolean = value == null

fun isEmpty(items: Collection<*>?): Boolean = items == null || items.isEmpty()

fun isEmpty(values: DoubleArray?): Boolean = values == null || values.size == 0

fun isArrayEmpty(values: DoubleArray?): Boolean = values == null || values.size == 0

fun hasItems(items: Collection<*>?): Boolean = items != null && !items.isEmpty()

/** True when the text holds at least one non-whitespace character. */
fun hasText(text: CharSequence?): Boolean {
    if (text == null) return false
    for (i in 0 until text.length) {
        if (!Character.isWhitespace(text[i])) return true
    }
    return false
}

fun isBlank(text: CharSequence?): Boolean = !hasText(text)

fun allNotEmpty(texts: Array<out String?>?): Boolean {
    if (texts == null) return false
    for (text in texts) {
        if (!isNotEmpty(text)) return false
    }
    return true
}

fun isOneOf(text: String?, candidates: Array<out String?>?, ignoreCase: Boolean): Boolean {
    if (text == null || candidates == null) return false
    for (candidate in candidates) {
        if (isSameIgnoreCase(text, candidate, ignoreCase)) return true
    }
    return false
}

fun isSameIgnoreCase(a: String?, b: String?, ignoreCase: Boolean): Boolean {
    if (a == null || b == null) return a == b
    return if (ignoreCase) a.equals(b, ignoreCase = true) else a == b
}

fun concat(vararg parts: String?): String {
    val builder = StringBuilder()
    for (part in parts) builder.append(part)
    return builder.toString()
}

fun prepend(prefix: String?, text: String?): String = concat(prefix, text)

/** An action with no caller has no script to run. */
fun isScriptBlocked(caller: Any?): Boolean = caller == null

/** The annotation's own action is looked up with no event name. */
fun isDefaultEvent(event: String?): Boolean = event == null

/** Deletes everything under dir (not dir itself); false if anything could not be deleted. */
fun deleteContents(dir: File?): Boolean {
    val files = dir?.listFiles() ?: return false
    var ok = true
    for (file in files) {
        if (file.isDirectory && !deleteContents(file)) ok = false
        if (!file.delete()) ok = false
    }
    return ok
}

fun closeQuietly(closeable: Closeable?) {
    try {
        closeable?.close()
    } catch (ignored: Exception) {
    }
}
