/*
 * Carries out one of several posted actions, chosen by kind, where target, value and extra mean
 * something different for each kind. Kind 0 hands a received protobuf message to a watch stream,
 * and kind 1 passes a code and an optional serializable to a dispatcher's sink. Kinds 2 and 3 feed
 * activity results into a result registry. Any other kind applies a persistent-cache index command
 * to a Firestore instance and then completes the caller's method result.
 */
package plugin.firestore.tasks

import activity.ResultRegistry
import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.util.Log
import callbacks.MethodResult
import client.ClientTask
import client.FirestoreClient
import config.PersistentCacheSettings
import enums.EnumOrdinals
import index.PersistentCacheIndexManager
import java.io.Serializable
import logging.Logger
import outcome.ActivityOutcome
import pigeon.FirestorePlugin
import pigeon.PigeonFirebaseApp
import results.ResultDispatcher
import scheduling.TaskHolder

// Runs one of several small actions, chosen by [kind], on [target] with [value] and [extra].
class ActionRunnable(val target: Any?, val value: Int, val kind: Int, val extra: Any?) :
    Runnable {
    /**
     * Each branch casts target and extra to the types its kind expects, so a mismatched pairing
     * fails with a ClassCastException.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val owner = target as StreamOwner
                val message = extra as com.google.protobuf.MessageLite
                val watchStream = owner.stream as WatchStream
                if (Logger.isDebugEnabled()) {
                    // The identity hash tells apart log lines from different stream instances of
                    // the same class.
                    Logger.log(1, watchStream.javaClass.simpleName, "(%x) Stream received (%s): %s", System.identityHashCode(watchStream), value, message)
                }

                // A value of 1 marks the first response and goes to onFirst; any other value, such
                // as 2 or 3, goes to onNext.
                if (value == 1) {
                    watchStream.onFirst(message)
                } else {
                    watchStream.onNext(message)
                }
            }

            1 -> {
                val dispatcher = target as ResultDispatcher
                dispatcher.sink.deliver(value, extra as Serializable?)
            }

            2 -> {
                val registry = target as ResultRegistry
                val result = (extra as ActivityOutcome).value
                // Here value is the request code; a code with no registered key yields null, and
                // the result is dropped.
                val key = registry.requestCodeToKey.get(value)
                if (key != null) {
                    val entry = registry.keyToCallback.get(key)
                    val callback = entry?.callback
                    if (callback == null) {
                        // No one listens yet; keep the result for later.
                        registry.pendingResults.remove(key)
                        registry.parsedPendingResults[key] = result
                    } else {
                        // remove returns true only for a key that is still marked launched, so a
                        // result for an unlaunched key, or a second result for the same key, is
                        // not delivered.
                        if (registry.launchedKeys.remove(key)) {
                            callback.onResult(result)
                        }
                    }
                }
            }

            3 -> {
                val registry = target as ResultRegistry
                val sendIntentException = extra as IntentSender.SendIntentException
                // The action and extra key are the androidx activity-result contract strings for
                // intent sender requests.
                val intent = Intent()
                    .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                    .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", sendIntentException)
                // A failed intent send is reported as a cancelled result with the exception in the
                // intent extra.
                registry.dispatchResult(value, Activity.RESULT_CANCELED, intent)
            }

            else -> {
                val app = target as PigeonFirebaseApp
                val result = extra as MethodResult
                val firestore = FirestorePlugin.getFirestoreFromPigeon(app)
                val clientProvider = firestore.clientProvider

                clientProvider.ensureConfigured()
                // The index manager is only created when persistent cache is used.
                if (firestore.persistentCacheIndexManager == null) {
                    val settings = firestore.settings
                    val cacheSettings = settings.cacheSettings
                    // When cacheSettings is set, only a PersistentCacheSettings value counts; when
                    // it is null, persistenceEnabled decides. For example, null settings with
                    // persistence enabled creates the manager, but a non-persistent cacheSettings
                    // does not.
                    if ((if (cacheSettings != null) cacheSettings is PersistentCacheSettings else settings.persistenceEnabled) ||
                        cacheSettings is PersistentCacheSettings
                    ) {
                        val indexManager = PersistentCacheIndexManager(18, false)
                        indexManager.clientProvider = clientProvider
                        firestore.persistentCacheIndexManager = indexManager
                    }
                }
                val persistentCacheIndexManager = firestore.persistentCacheIndexManager

                if (persistentCacheIndexManager != null) {
                    // Ordinal 0 enables auto-creation, 1 disables it and 2 deletes all indexes;
                    // any other ordinal does nothing, but success is still reported.
                    when (EnumOrdinals.ordinal(value)) {
                        0 -> {
                            persistentCacheIndexManager.enableIndexAutoCreation()
                        }

                        1 -> {
                            persistentCacheIndexManager.disableIndexAutoCreation()
                        }

                        2 -> {
                            // Deletes all indexes on the client's queue.
                            val provider = persistentCacheIndexManager.clientProvider as TaskHolder
                            // Locking the holder keeps configuration and client lookup from
                            // interleaving with other threads that use the same holder.
                            synchronized(provider) {
                                provider.ensureConfigured()
                                val client = provider.target as FirestoreClient
                                client.verifyNotTerminated()
                                val clientTask = ClientTask(client, 3)
                                // The deletion is queued without waiting, so success is reported
                                // before it runs.
                                client.asyncQueue.enqueueAndForget(clientTask)
                            }
                        }
                    }
                } else {
                    Log.d("FlutterFirestorePlugin", "`PersistentCacheIndexManager` is not available.")
                }
                // Success is sent on every path of this branch, including when no index manager is
                // available.
                result.success(null)
            }
        }
    }
}
