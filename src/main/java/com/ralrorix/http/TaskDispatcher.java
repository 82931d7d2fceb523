/*
 * Routes HttpTasks either inline on the caller's thread when syncMode is set, or to the
 * least-loaded of its TaskQueues, each drained by its own worker thread. It starts with one queue,
 * and ensureQueues only adds queues. dispatch marks each task -1, the state QueueWorker needs
 * before it runs a task.
 */
package com.ralrorix.http;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaskDispatcher {

	private boolean syncMode;
	private List queues;

	public TaskDispatcher() {
		syncMode = false;
		queues = new ArrayList();

		ensureQueues(1);
	}

	/**
	 * Finished (-3) tasks are purged from every queue before sizes are compared; on a tie the
	 * earlier queue is kept.
	 */
	private TaskQueue selectQueue() {
		TaskQueue selected = null;
		for (Iterator it = queues.iterator(); it.hasNext();) {
			TaskQueue queue = (TaskQueue) it.next();
			queue.purgeFinished();
			if (selected == null) {
				selected = queue;
			} else if (queue.size() < selected.size()) {
				selected = queue;
			}
		}

		return selected;
	}

	final void runSync(HttpTask task) {
		task.execute();
	}

	public void ensureQueues(int count) {
		if (queues.size() < count) {
			int needs = count - queues.size();
			for (int i = 0; i < needs; i++) {
				TaskQueue taskQueue = new TaskQueue(this);
				queues.add(taskQueue);
			}
		}
	}

	public void dispatch(HttpTask task) {
		task.setState(-1);
		if (syncMode) {
			runSync(task);
		} else {
			TaskQueue queue = selectQueue();
			if (queue != null)
				queue.offerTask(task);
		}
	}

}
