package plugin.firestore.tasks

// What the stream's callbacks are posted with.
class StreamOwner(val stream: Any)
