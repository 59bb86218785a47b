/*
 * Wraps a Runnable; perform runs it and ignores a null task.
 */
package activity

class ActivityTask(val action: Runnable) {
    companion object {
        fun perform(task: ActivityTask?) {
            task?.action?.run()
        }
    }
}
