package model

// A batch's writes by path; null contents delete the document.
class MutationBatch(val batchId: Int, val writes: MutableMap<String, String?>) {
    /**
     * A live view: later changes to writes show through.
     */
    fun getKeys() = writes.keys
}
