/*
 * Drains one TaskQueue on its own thread, running each head task through the dispatcher and
 * removing it afterwards, and exits once the queue is empty.
 */
package com.ralrorix.http;

class QueueWorker extends Thread {
    final TaskQueue queue;

    QueueWorker(TaskQueue q) {
        this.queue = q;
    }

    @Override
    public void run() {
        for (; ; ) {
            HttpTask item;
            synchronized (queue) {
                item = (HttpTask) queue.peek();
                if (item == null) {
                    queue.worker = null;
                    break;
                }
            }
            // A task whose state is no longer -1 is removed without being run.
            if (item.getState() == -1) {
                queue.dispatcher.runSync(item);
            }
            queue.remove(item);
        }
    }
}
