/*
 * Process-wide singleton, created lazily through the Holder class, that starts AsyncTasks and
 * keeps references to the started tasks in a list.
 */
package nin.common;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 异步多任务<br/>
 * 
 */
final class AsyncTaskList {
	protected List<AsyncTask> tasks;

	/**
	 * 单例持有者
	 */
	static final class Holder {
		static final AsyncTaskList INSTANCE = new AsyncTaskList();
	}

	private AsyncTaskList() {
		if (null == tasks) {
			tasks = new ArrayList<AsyncTask>();
		}
	}

	/**
	 * 放入:并执行异步任务
	 * 
	 * @param asyncTask
	 */
	protected final void putAsyncTask(AsyncTask asyncTask) {

		// AsyncTask.execute() returns the task itself, so the list stores the same task that was
		// just started.
		tasks.add(asyncTask.execute());
	}
}
