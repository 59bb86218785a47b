package plugin.firestore.tasks

// The health check: a stream still open when it fires is healthy.
class HealthCheckCallback(val stream: WatchStream, val kind: Int) : Runnable {
    override fun run() {
        // Only Open moves to Healthy; a stream still Initial stays Initial.
        if (stream.currentState == StreamState.Open) stream.currentState = StreamState.Healthy
    }
}
