/*
 * Drives ActionRunnable and MultiTaskRunnable kinds for stream messages, stream opening, the
 * online-state timer, result sinks, the result registry and the process lifecycle, checking each
 * effect. Callbacks append what they get to seen, in order, and logs are read through ShadowLog
 * under Robolectric; Logger.threshold is global, so tests that need debug output set it first.
 */
package plugin.firestore.tasks

import activity.ResultRegistry
import android.app.Instrumentation.ActivityResult
import android.content.IntentSender.SendIntentException
import androidx.lifecycle.Lifecycle.State
import androidx.lifecycle.ProcessLifecycleOwner
import callback.CallbackEntry
import com.google.protobuf.MessageLite
import com.google.protobuf.StringValue
import logging.Logger
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import outcome.ActivityOutcome
import results.ResultDispatcher
import scheduling.WatchScheduler

@RunWith(RobolectricTestRunner::class)
class CallbackJobsTest {
    private val seen = ArrayList<Any?>()
    /**
     * The listener records stream.currentState when opened, so seen shows the state at that
     * moment.
     */
    private val stream: WatchStream = WatchStream(WatchScheduler(), object : WatchStream.Listener {
        override fun onOpen() {
            seen.add(stream.currentState)
        }

        override fun onMessage(message: MessageLite) {
            seen.add(message)
        }
    })

    /**
     * Code 7 maps to a launched key with a callback, code 8 to a key with only a raw pending
     * result, and code 9 to nothing.
     */
    private val registry = ResultRegistry().apply {
        requestCodeToKey.putAll(mapOf(7 to "launched", 8 to "unheard"))
        keyToCallback["launched"] = CallbackEntry { seen.add(it) }
        launchedKeys.add("launched")
        pendingResults["unheard"] = "raw"
    }

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun receivedMessagesReachTheListenerAndAreLoggedAtDebug() {
        val messages = listOf(StringValue.of("first"), StringValue.of("second"))
        // Threshold 2 hides debug lines, so only the second message, sent after lowering it to 1,
        // is logged.
        Logger.threshold = 2
        ActionRunnable(StreamOwner(stream), 1, 0, messages[0]).run()
        Logger.threshold = 1
        ActionRunnable(StreamOwner(stream), 2, 0, messages[1]).run()
        assertEquals(messages, seen)
        assertTrue(logs("WatchStream").single().endsWith("Stream received (2): ${messages[1]}"))
    }

    @Test
    fun openStreamSchedulesOneHealthCheck() {
        Logger.threshold = 1
        // Opening twice must schedule one health check yet call onOpen both times, each seeing
        // Open.
        MultiTaskRunnable(StreamOwner(stream), 0).run()
        val check = stream.healthCheckTask!!
        MultiTaskRunnable(StreamOwner(stream), 0).run()
        assertSame(check, stream.healthCheckTask)
        assertSame(stream.workerQueue, check.queue)
        assertEquals(listOf(StreamState.Open, StreamState.Open), seen)
        assertTrue(logs("WatchStream")[0].endsWith("Stream is open"))
        (check.task as Runnable).run()
        assertEquals(StreamState.Healthy, stream.currentState)
    }

    @Test
    fun onlineStateTimerMarksTheBackendUnresponsive() {
        val holder = TimerHolder(1, Any())
        // Kind 1 fires the timer: it clears the timer, sets state 3 and logs one warning.
        MultiTaskRunnable(holder, 1).run()
        assertNull(holder.timer)
        assertEquals(3, holder.state)
        assertEquals(listOf("Backend didn't respond within 10 seconds\n"), logs("TimerHolder"))
        // With the timer cleared and state 3, firing again fails an assertion.
        assertThrows(AssertionError::class.java) { MultiTaskRunnable(holder, 1).run() }
    }

    @Test
    fun dispatcherHandsTheResultToItsSink() {
        ActionRunnable(ResultDispatcher { code, data -> seen.add(code to data) }, 5, 1, "data").run()
        assertEquals(listOf(5 to "data"), seen)
    }

    @Test
    fun parsedResultReachesALaunchedCallbackOnceOrWaits() {
        // Trace: the first 7 delivers v and drops launched from launchedKeys, so the second 7 is
        // ignored; 8 has no callback, so w is parked as parsed and the raw result removed; 9 has
        // no key.
        for ((code, value) in listOf(7 to "v", 7 to "again", 8 to "w", 9 to "x")) ActionRunnable(registry, code, 2, ActivityOutcome(value)).run()
        assertEquals(listOf("v"), seen)
        assertEquals(mapOf("unheard" to "w"), registry.parsedPendingResults)
        assertTrue(registry.pendingResults.isEmpty())
    }

    @Test
    fun failedIntentSendIsDispatchedAsResultCodeZero() {
        val failure = SendIntentException()
        ActionRunnable(registry, 7, 3, failure).run()
        // Result code 0 is Activity.RESULT_CANCELED; the intent carries the request action and the
        // exception as an extra.
        val data = (seen.single() as ActivityResult).apply { assertEquals(0, resultCode) }.resultData
        assertEquals("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST", data.action)
        assertSame(failure, data.getSerializableExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION"))
        registry.parsedPendingResults["unheard"] = "parsed"
        // Code 8 has no callback, so the raw result replaces the parsed one, as dispatchResult
        // does.
        ActionRunnable(registry, 8, 3, failure).run()
        assertTrue(registry.pendingResults["unheard"] is ActivityResult && registry.parsedPendingResults.isEmpty())
        assertFalse(registry.dispatchResult(9, 0, null))
    }

    @Test
    fun processPausesAndStopsOnlyWhenNothingIsResumed() {
        val owner = ProcessLifecycleOwner()
        for ((resumed, started) in listOf(1 to 1, 0 to 1, 0 to 0)) {
            owner.resumedCounter = resumed
            owner.startedCounter = started
            MultiTaskRunnable(owner, 7).run()
            seen.add(owner.registry.currentState)
        }
        // Nothing moves while one activity is resumed; then pause leaves STARTED and stop leaves
        // CREATED.
        assertEquals(listOf(State.INITIALIZED, State.STARTED, State.CREATED), seen)
        assertTrue(owner.pauseSent && owner.stopSent)
    }
}
