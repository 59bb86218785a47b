/*
 * Saves overlay rows keyed by this user's uid and path; saving a path again replaces its row.
 */
package local

import auth.User

class DocumentOverlayCache(val persistence: SqlitePersistence, val user: User) {
    fun save(path: String, largestBatchId: Int, contents: String?) = persistence.execute(
        "INSERT OR REPLACE INTO document_overlays VALUES (?, ?, ?, ?)", user.uid, path, largestBatchId, contents
    )
}
