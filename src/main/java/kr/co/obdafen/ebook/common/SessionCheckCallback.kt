/*
 * Takes a WebView JavaScript result, strips the outer quotes and all backslashes, and, if what
 * remains is a JSON object, parses it into BaseApi and runs sessionCheck.
 */
package kr.co.obdafen.ebook.common

import android.webkit.ValueCallback
import com.google.gson.Gson
import kr.co.obdafen.ebook.data.api.BaseApi

class SessionCheckCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String) {

        // Unwrap the quoted, escaped JSON string
        fun String.format() = this.trim()
            .replace("\"{", "{")
            .replace("}\"", "}")
            .replace("\\", "")

        val str = value.format()
        try {
            // Results that are not objects are ignored, for example "null".
            if (str.startsWith("{")) {
                (Gson().fromJson(str, BaseApi::class.java) as BaseApi).apply {
                    sessionCheck()
                }
            }
        } catch (e : Exception) {}
    }
}
