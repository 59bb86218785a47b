/*
 * Carries the Datastore that committed transaction writes reach.
 */
package plugin.firestore.tasks

import remote.Datastore

class RemoteConnection(val datastore: Datastore)
