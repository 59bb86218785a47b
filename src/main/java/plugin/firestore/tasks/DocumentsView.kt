package plugin.firestore.tasks

import local.DocumentOverlayCache
import model.MutationBatch
import shared.CompositeHolder

class DocumentsView(
    val remoteDocumentCache: Any?,
    val mutationQueue: CompositeHolder,
    val overlayCache: DocumentOverlayCache,
    val indexManager: Any?,
    val kind: Int,
) {
    // Batches come in batch order, so each document keeps its last write and largest batch id.
    @Suppress("UNCHECKED_CAST")
    fun recalculateAndSaveOverlays(docs: Map<String, String?>) {
        // The queue must hold MutationBatch objects, or the loop throws.
        for (batch in mutationQueue.getAllMutationBatches() as List<MutationBatch>) {
            for ((path, contents) in batch.writes) {
                // Writes outside docs are skipped, and null contents are saved as a deletion. For
                // a/1 at batch 1 then batch 2, the batch 2 write is kept.
                if (path in docs) overlayCache.save(path, batch.batchId, contents)
            }
        }
    }
}
