package callbacks

import client.Transaction
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

// Kind 7 finishes a transaction: committed when the update function's task succeeded.
class CompleteListener(val kind: Int, val runner: Any?, val transaction: Any?) : OnCompleteListener<Any> {
    override fun onComplete(task: Task<Any>) {
        // A failed task commits nothing. The transaction must be a Transaction.
        if (task.isSuccessful) (transaction as Transaction).commit()
    }
}
