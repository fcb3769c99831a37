/*
 * Produces a ResultContract from Unit input to an Any? result, exposed as a zero-argument
 * callback.
 */
package androidx.activity.result

import android.content.Intent
import androidx.activity.ComponentActivity
import contract.ResultContract
import functions.Callback

/**
 * Supplies a contract whose methods always fail with a [NullPointerException].
 */
@Suppress("unused")
internal class ResultContractProvider(owner: ActivityResultCallerLauncher) : Callback<ResultContract<Unit, Any?>> {
    override operator fun invoke(): ResultContract<Unit, Any?> {
        // A new anonymous contract is built on every invocation, so nothing is cached or shared
        // between calls.
        return object : ResultContract<Unit, Any?>() {
            override fun createIntent(context: ComponentActivity, input: Unit): Intent {
                return null!!
            }

            override fun parseResult(intent: Intent, resultCode: Int): Any? = null!!
        }
    }
}
