package logging

import android.util.Log

// Levels as the callers number them: 1 debug, 2 warning.
object Logger {
    /**
     * The default of 2 logs warnings only; 1 also logs debug messages.
     */
    var threshold = 2

    fun isDebugEnabled() = threshold <= 1

    fun log(level: Int, tag: String, format: String, vararg args: Any?) {
        if (level < threshold) return
        // Formatting happens only for messages that pass the threshold.
        val message = String.format(format, *args)
        if (level == 1) Log.d(tag, message) else Log.w(tag, message)
    }
}
