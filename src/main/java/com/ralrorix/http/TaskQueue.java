package com.ralrorix.http;

import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

class TaskQueue extends ConcurrentLinkedQueue {

	final TaskDispatcher dispatcher;
	Thread worker;
	private int hashId;

	public TaskQueue(TaskDispatcher dispatcher) {
		this.hashId = new Random().nextInt();

		this.dispatcher = dispatcher;
	}

	public void purgeFinished() {
		for (Iterator it = iterator(); it.hasNext();) {
			HttpTask item = (HttpTask) it.next();
			if (item.getState() == -3) {
				it.remove();
			}
		}
	}

	// Adds and checks for a worker under the queue's lock, which the worker holds while it finds the
	// queue empty and clears its field, so a task added meanwhile gets a new worker.
	public synchronized boolean offerTask(HttpTask task) {
		boolean ret = (super.add(task));
		if (ret && worker == null) {
			worker = new QueueWorker(this);
			worker.start();
		}
		return ret;
	}

	@Override
	public boolean add(Object o) {
		return offerTask((HttpTask) o);
	}

	@Override
	public String toString() {
		return "HttpConnectionQueue@" + hashId;
	}
}
