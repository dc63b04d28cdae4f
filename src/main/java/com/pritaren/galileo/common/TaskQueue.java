/*
 * Runs ObservableTask instances in FIFO order on a fixed pool of four threads, keeping at most
 * four in the running list. enqueue adds a task to pending and observes it; dispatchNext moves the
 * oldest pending task to running and submits it. When a task notifies its observers and reports
 * isFinished, update removes it and starts the next, so a task that never notifies with isFinished
 * true keeps its slot.
 */
package com.pritaren.galileo.common;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskQueue implements Observer {

    private final static int RENDER_THREAD_NUM = 4;

    private static final TaskQueue instance = new TaskQueue();

    public static TaskQueue getInstance() {
        return instance;
    }

    private ExecutorService executor = Executors.newFixedThreadPool(RENDER_THREAD_NUM);

    private Deque<ObservableTask> pending = new ArrayDeque<>();
    private List<ObservableTask> running = new ArrayList<>();

    private TaskQueue() {
    }

    public void enqueue(ObservableTask task) {
        synchronized (this) {
            pending.addLast(task);
            task.addObserver(this);
        }

        // Called after the lock is released; each call starts at most one task, so one enqueue or
        // one finished task fills at most one slot.
        dispatchNext();
    }

    private void dispatchNext() {
        synchronized (this) {
            if (running.size() < RENDER_THREAD_NUM && pending.size() > 0) {
                ObservableTask task = pending.pollFirst();
                running.add(task);

                executor.execute(task);
            }
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        ObservableTask task = (ObservableTask) o;
        // Notifications sent while a task is still running are ignored; only a finished task frees
        // its slot.
        if (task.isFinished()) {

            synchronized (this) {
                running.remove(task);
                task.deleteObserver(this);
            }

            dispatchNext();
        }
    }

}
