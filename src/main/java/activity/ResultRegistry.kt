package activity

import android.app.Instrumentation
import android.content.Intent
import callback.CallbackEntry

// Keeps activity results for their callbacks by request code and key.
class ResultRegistry {
    val requestCodeToKey = HashMap<Int, String>()
    val keyToCallback = HashMap<String, CallbackEntry>()
    // Raw results, and results already in their final form, kept until someone listens.
    val pendingResults = HashMap<String, Any?>()
    val parsedPendingResults = HashMap<String, Any?>()
    val launchedKeys = HashSet<String>()

    // The raw-result twin of ActionRunnable kind 2.
    fun dispatchResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // A request code this registry never mapped is not handled here, so the call returns
        // false.
        val key = requestCodeToKey[requestCode] ?: return false
        val result = Instrumentation.ActivityResult(resultCode, data)
        val entry = keyToCallback[key]
        // With no callback yet, only the raw result is kept, and any older parsed result for the
        // key is dropped.
        if (entry == null) {
            parsedPendingResults.remove(key)
            pendingResults[key] = result
        } else if (launchedKeys.remove(key)) {
            entry.callback.onResult(result)
        }
        return true
    }
}
