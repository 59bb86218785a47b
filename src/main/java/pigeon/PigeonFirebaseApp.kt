package pigeon

import config.FirestoreSettings

// The app as the plug-in's messages name it.
class PigeonFirebaseApp(val appName: String, val settings: FirestoreSettings)
