package pigeon

import client.Firestore

object FirestorePlugin {
    /**
     * Keyed by name alone: a later app with the same name gets the first instance and its
     * settings.
     */
    private val instances = HashMap<String, Firestore>()

    // One instance an app, made on first use.
    @Synchronized
    fun getFirestoreFromPigeon(app: PigeonFirebaseApp) = instances.getOrPut(app.appName) { Firestore(app.settings) }
}
