/*
 * Runs one replication worker: it loops taking task beans from its ReplicationQueue and copies
 * each source SRB file to its destination over a pooled connection, retrying failed attempts. The
 * loop ends when the queue shuts down, cancel is called, getWork returns null or the thread is
 * interrupted. The finally block reports every exit through workerEnding so the queue can replace
 * the worker or announce completion. Copy listeners hear of each copy's start, finish and
 * failures, and each task's elapsed time goes to taskFinished.
 */
package edu.miridex.srb.replication;

import edu.sdsc.grid.io.srb.SRBFile;
import edu.sdsc.grid.io.srb.SRBFileSystem;
import edu.miridex.srb.connection.ConnectionPool;
import edu.miridex.srb.util.Stats;
import edu.miridex.srb.util.Timer;

import org.apache.log4j.Logger;

public class ReplicationThread
        implements Runnable {

    private static final Logger LOG = Logger.getLogger(ReplicationThread.class);
    public static final String COUNTER_PROCESSED = "TotalProcessedFiles";
    private ReplicationQueue workQueue;
    private ConnectionPool cp;
    private ReplicationTaskBean currentBean;
    private Timer timer = new Timer();
    private boolean running = false;
    private boolean cancelled = false;
    /**
     * Maximum copy attempts per task, changed through setRetry.
     */
    private int retry = 5;

    public ReplicationThread(ReplicationQueue rq, ConnectionPool cp) {
        workQueue = rq;
        this.cp = cp;
    }

    @Override
    public void run() {
        System.out.println("starting replication thread");
        try {
            while (!workQueue.isShutdown()
                    && !cancelled) {

                try {
                    // Null means the queue is finished and drained or shut down, so this worker
                    // exits.
                    currentBean = workQueue.getWork();
                    if (currentBean == null) {
                        return;
                    }
                    doReplication();
                    // Cleared so getBean shows no task between copies.
                    currentBean = null;
                } catch (InterruptedException ex) {
                    LOG.error("Interrupted exception", ex);
                    return;
                }
            }
        } catch (Exception e) {
            LOG.error("Uncaught replication exception", e);
        } finally {
            System.out.println("ending replication thread");
            // Runs after an exception or early return too, keeping the queue's worker map and
            // completion notices accurate.
            workQueue.workerEnding(this);
        }
    }

    /**
     * Set the number of retry attempts due to connection problems, etc.
     * @param retries
     */
    public void setRetry(int retries) {
        retry = retries;
    }

    private void doReplication() {
        timer.start();
        running = true;

        for (ReplicationCopyListener rcl : workQueue.listCopyListeners()) {
            rcl.replicaCopyStart(currentBean.getSourceFile());
        }
        // At most retry attempts, stopping early if the pool shuts down; with retry 5 and every
        // attempt failing, i runs 0 to 4 and only i 4 is reported as fatal.
        for (int i = 0; i
                < retry
                && !cp.isShutdown(); i++) {
            SRBFileSystem sfs = cp.getConnection();
            try {
                SRBFile sourceFile = new SRBFile(sfs, currentBean.getSourceFile());
                SRBFile destFile = new SRBFile(sfs, currentBean.getDestinationFile());
                destFile.copyFrom(sourceFile);
                cp.freeConnection(sfs);
                // Forces the loop to end after a successful copy.
                i = retry;
                for (ReplicationCopyListener rcl : workQueue.listCopyListeners()) {
                    rcl.replicaCopyFinish(currentBean.getSourceFile());
                }
            } catch (Exception ex) {
                boolean isFatal = i == (retry - 1);
                for (ReplicationCopyListener rcl : workQueue.listCopyListeners()) {
                    rcl.replicaCopyException(currentBean.getSourceFile(), isFatal, ex);
                }
                LOG.error("Error copying file " + currentBean.getDestinationFile(), ex);
                Stats.getStats().incrementCounter("ReplicationThread.doReplication.IOException");
                //no idea what happened, bail out
                cp.brokenConnection(sfs);
            }
        }
        timer.stop();
        // Reported whether the copy succeeded or every attempt failed.
        workQueue.taskFinished(timer.getElapsedTime());
        running = false;
        Stats.getStats().incrementCounter(COUNTER_PROCESSED);
    }

    public ReplicationTaskBean getBean() {
        return currentBean;
    }

    /**
     * While copying, the time so far; otherwise the total recorded for the last task.
     */
    public long getElapsedTime() {
        if (running) {
            return timer.getCurrentElapsedTime();
        } else {
            return timer.getElapsedTime();
        }
    }

    void cancel() {
        cancelled = true;
    }

    public boolean isRunning() {
        return running;
    }
}
