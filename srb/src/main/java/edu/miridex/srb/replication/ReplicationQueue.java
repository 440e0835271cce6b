/*
 * Runs a pool of worker threads that copy SRB files. Producers call addWork to put task beans on a
 * bounded blocking queue, and each ReplicationThread keeps pulling from getWork until one of three
 * things happens: the queue shuts down, the worker is cancelled, or the queue is marked finished
 * and drained. startup must run while the queue is stopped with no workers, and it creates
 * maxWorkers threads. As each worker exits, workerEnding replaces it while more work may arrive.
 * When the last worker leaves, workerEnding tells listeners the run finished or stopped and shuts
 * the connection pool down. shutdown, setWorkers and workerEnding lock the workers map on itself.
 */
package edu.miridex.srb.replication;

import edu.miridex.srb.connection.ConnectionException;
import edu.miridex.srb.connection.ConnectionPool;
import edu.miridex.srb.connection.DefaultConnectionPoolListener;
import edu.miridex.srb.util.Stats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class ReplicationQueue {

    private static final Logger LOG = Logger.getLogger(ReplicationQueue.class);
    public static final String COUNTER_REQUESTS = "AllocateWorkRequests";
    public static final String COUNTER_COMPLETED = "AllocateWorkCompletion";
    /**
     * Running total of reported task times and the number of tasks reported through taskFinished;
     * getAverageTime divides the first by the second.
     */
    private long taskTimes = 0L;
    private long finishedTasks = 0L;
    /**
     * Starts true, so a new queue counts as stopped until startup runs; worker threads read it
     * while polling, hence volatile.
     */
    private volatile boolean shutdown = true;
    /**
     * Set once no further work will be added; together with an empty queue it makes getWork return
     * null so workers leave.
     */
    private volatile boolean finished = false;
    private ConnectionPool cp;
    private int maxWorkers;
    private LinkedBlockingQueue<ReplicationTaskBean> lbq;
    /**
     * Maps each runnable worker to the thread running it; a worker removes itself through
     * workerEnding when its loop ends.
     */
    private Map<ReplicationThread, Thread> workers = new HashMap<ReplicationThread, Thread>();
    private List<ReplicationListener> listeners = new ArrayList<ReplicationListener>();
    private List<ReplicationCopyListener> copyListeners =
            new ArrayList<ReplicationCopyListener>();

    public ReplicationQueue(int maxSize, int maxWorkers,
            ConnectionPool cp) {
        this.maxWorkers = maxWorkers;
        this.cp = cp;
        // The inner listener lets a pool abort mark this queue shut down and notify the
        // replication listeners.
        cp.addConnectionPoolListener(new MyConnectionPoolListener());
        // The capacity bounds how many tasks may wait, and addWork blocks while it is reached; a
        // capacity of zero or less makes this constructor throw IllegalArgumentException.
        lbq = new LinkedBlockingQueue<ReplicationTaskBean>(maxSize);
    }

    void addListener(ReplicationListener fl) {
        listeners.add(fl);
    }

    void removeListener(ReplicationListener fl) {
        listeners.remove(fl);
    }

    public void addCopyListener(ReplicationCopyListener rcl) {
        copyListeners.add(rcl);
    }

    public void removeCopyListener(ReplicationCopyListener rcl) {
        copyListeners.remove(rcl);
    }

    /**
     * Returns the live list rather than a copy, so workers notify exactly the listeners registered
     * here.
     */
    List<ReplicationCopyListener> listCopyListeners() {
        return copyListeners;
    }

    /**
     * Returns current number of items in queue
     * @return number of items
     */
    public int getQueuSize() {
        return lbq.size();
    }

    public int getWorkerSize() {
        return workers.size();
    }

    /**
     * Return maximum number of workers configured
     * @return number of workers configured
     */
    public int getMaxWorkers() {
        return maxWorkers;
    }

    public boolean isFinished() {
        return finished;
    }

    void setFinished(boolean finished) {
        this.finished = finished;
    }

    public List<ReplicationThread> getWorkerTasks() {
        // A new list, so callers iterate a snapshot instead of the map that workers change as they
        // come and go.
        return new ArrayList<ReplicationThread>(workers.keySet());
    }

    /**
     * Precondition: the queue is stopped and has no workers; otherwise it throws rather than start
     * a second set of threads.
     */
    void startup() {
        if (!shutdown) {
            throw new IllegalStateException("Cannot start running queue");
        }
        if (workers.size() > 0) {
            throw new RuntimeException("Workers in queue!");
        }
        // Cleared before the threads start so their first isShutdown check admits them to the work
        // loop.
        shutdown = false;
        for (int i = 0; i < maxWorkers; i++) {

            ReplicationThread rt =
                    new ReplicationThread(this, cp);
            Thread t = new Thread(rt);
            workers.put(rt, t);
            t.start();
        }
    }

    /**
     * Sets the flag and snapshots the threads under the workers lock, then joins them outside it.
     * Each exiting worker calls workerEnding, which takes that same lock, so joining while holding
     * it would never return.
     */
    void shutdown() throws InterruptedException {
        if (shutdown) {
            return;
        }
        Set<Thread> waitThreads = new HashSet<Thread>();
        synchronized (workers) {
            shutdown = true;
            waitThreads.addAll(workers.values());
        }

        for (Thread t : waitThreads) {
            LOG.debug("waiting on thread, status " + t.getState());
            t.join();
        }
        LOG.debug("shutdown finished");
    }

    public boolean isShutdown() {
        return shutdown;
    }

    /**
     * Pending tasks may only be discarded while stopped; otherwise IllegalStateException is
     * thrown.
     */
    public void empty()
            throws IllegalStateException {
        if (shutdown) {
            lbq.clear();
        } else {
            throw new IllegalStateException("Queue must be shutdown prior to emptying");
        }
    }

    /**
     * Integer division, e.g. times 10, 20 and 35 give 65 / 3 = 21; returns 0 before any task
     * finishes instead of dividing by zero.
     */
    public long getAverageTime() {
        if (finishedTasks > 0) {
            return (taskTimes / finishedTasks);
        } else {
            return 0;
        }
    }

    /**
     * Zero is accepted, negatives are not. While running, a higher target starts numWorkers -
     * oldMax threads (4 to 6 starts 2), and a lower one cancels that many workers, which leave at
     * their next loop check rather than at once. When stopped, only the stored maximum changes,
     * for the next startup.
     */
    public void setWorkers(int numWorkers) {
        int oldMax = maxWorkers;
        if (numWorkers < 0) {
            throw new IllegalArgumentException("numWorkers must be positive: "
                    + numWorkers);
        }
        maxWorkers = numWorkers;
        if (numWorkers != workers.size()
                && !shutdown) {
            synchronized (workers) {
                if (numWorkers > oldMax) {
                    for (int i = 0; i < (numWorkers - oldMax); i++) {
                        ReplicationThread rt =
                                new ReplicationThread(this, cp);
                        Thread t = new Thread(rt);
                        workers.put(rt, t);
                        t.start();
                    }
                    LOG.debug("max: " + numWorkers + " actual: " + workers.size());
                } else {
                    int i = 0;
                    for (ReplicationThread rt : workers.keySet()) {
                        if (i < (oldMax - numWorkers)) {
                            i++;
                            rt.cancel();
                        }
                    }
                }
            }
        }
    }

    /**
     * Called from each worker's finally block. While running, it starts a replacement if the pool
     * is below maxWorkers and work may still arrive or remains queued. Once no workers remain, it
     * fires replicationFinished if the queue is finished and drained, or replicationStopped if it
     * was shut down; either way it then shuts the connection pool down.
     */
    void workerEnding(ReplicationThread worker) {
        synchronized (workers) {
            workers.remove(worker);
            if (!shutdown) {
                if (workers.size() < maxWorkers
                        && (!finished || lbq.size()
                        > 0)) {
                    ReplicationThread rt =
                            new ReplicationThread(this, cp);
                    Thread t = new Thread(rt);
                    workers.put(rt, t);
                    t.start();
                }
            }

            if (finished
                    && lbq.size() == 0
                    && workers.size() == 0) {
                for (ReplicationListener l : listeners) {
                    l.replicationFinished(this);
                }
                cp.poolShutdown();
            } else if (shutdown
                    && workers.size() == 0) {
                for (ReplicationListener l : listeners) {
                    l.replicationStopped(this);
                }
                cp.poolShutdown();
            }
        }
    }

    /**
     * Synchronized on the queue because several workers report at once and both totals must change
     * together.
     */
    synchronized void taskFinished(long completionTime) {
        Stats.getStats().incrementCounter(COUNTER_COMPLETED);
        taskTimes += completionTime;
        ++finishedTasks;
    }

    /**
     * Polls with a one-second timeout instead of blocking, so each pass rechecks shutdown and
     * finished; a worker idle on an empty queue notices a shutdown within about a second. It
     * returns null when the queue is finished and empty, or is shut down.
     */
    ReplicationTaskBean getWork() throws InterruptedException {
        Stats.getStats().incrementCounter(COUNTER_REQUESTS);
        ReplicationTaskBean work = null;
        if (finished
                && lbq.isEmpty()) {
            return null;
        }
        while (work == null
                && !shutdown
                && (!finished
                || (finished
                && !lbq.isEmpty()))) {
            work = lbq.poll(1, TimeUnit.SECONDS);
        }
        return work;
    }

    void addWork(ReplicationTaskBean rtb)
            throws InterruptedException {
        // Blocks while the queue is full, which holds producers to the pace of the workers.
        lbq.put(rtb);
    }

    ConnectionPool getConnectionPool() {
        return cp;
    }

    class MyConnectionPoolListener extends DefaultConnectionPoolListener {

        @Override
        public void poolAborted() {
            // Only sets the flag; workers stop at their next check, and workerEnding reports the
            // stop when the last one leaves.
            shutdown = true;
            for (ReplicationListener rl : listeners) {
                rl.replicationAborted(ReplicationQueue.this,
                        new ConnectionException("Connection pool aborted after repeated connection failures"));
            }
        }
    }
}
