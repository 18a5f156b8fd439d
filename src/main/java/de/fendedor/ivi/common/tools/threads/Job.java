/*
 * Computes one result at most once, either when a thread pool calls run() or when a caller first
 * asks for the result, on whichever thread gets there first. runJob is synchronized, so a second
 * caller blocks until the first run ends and then reads the stored outcome. Each dependent job is
 * forced to finish before doIt runs. A failure may be retried through runAgainOnError or turned
 * into a result by handleError, and afterDoIt then sees the final result and error. Cancellation
 * is a flag that can be set explicitly, by interrupting the worker thread, or by passing the
 * absolute time limit.
 */
package de.fendedor.ivi.common.tools.threads;

import de.fendedor.ivi.common.general.ForwardedException;
import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.general.i18n.SimpleLocalizedString;
import de.fendedor.ivi.common.progress.ProgressMonitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Job<T> implements RunnableBlockable, ProgressMonitor {

    private static Logger logger = LoggerFactory.getLogger(Job.class);

    /**
     * Thread currently inside runJob, cleared when the run ends; isCanceled only checks for
     * interruption when called on this thread.
     */
    private Thread worker = null;
    /**
     * End time in milliseconds; non-null means done, and it is set even when the run failed or the
     * job was canceled while running.
     */
    private Long done = null;
    /**
     * Start time in milliseconds; once set, run and runJob return at once, which is what keeps
     * execution to a single pass.
     */
    private Long assigned = null;

    private T result = null;
    /**
     * Holds the throwable from the dependents, from doIt or handleError, or from afterDoIt; a
     * later one overwrites an earlier one.
     */
    private Throwable error = null;

    /**
     * this is a absolut time stamp,
     * if job execution started at a other time, its set to timeout
     */
    private Long timeLimit;
    /**
     * Duration in milliseconds that runJob turns into timeLimit at start and then clears.
     */
    private Long relativeTimeLimit;

    /**
     * Used by JobPool as this job's share of the pool's total progress.
     */
    private double weigth = 1;

    /**
     * Never reset once set; running code only stops if doIt itself polls isCanceled.
     */
    private boolean canceled = false;

    /**
     * Guarded by synchronizing on the list itself; finished entries are pruned lazily by
     * cleanupDependentJob.
     */
    private List<Job<?>> dependentJobs = new ArrayList<>();

    private LocalizedString description = new SimpleLocalizedString("-");

    private List<JobListener> listeners = new ArrayList<>();

    public Job() {
    }

    public Job(LocalizedString description) {
        this.description = description;
    }

    /**
     * Duplicates are detected with equals, so the same listener is never notified twice per event.
     */
    public void addListener(JobListener l) {
        if (listeners.contains(l)) {
            return;
        }
        listeners.add(l);
    }

    /**
     * Each listener is isolated by its own catch, so a throwing listener neither stops the others
     * nor fails the job.
     */
    private void notifyJobHasStarted() {
        for (JobListener l : listeners) {
            try {
                l.jobHasStarted(this);
            } catch (Throwable e) {
                logger.error("Error while notifing jobHasStarted", e);
            }
        }
    }

    private void notifyJobHasEnded() {
        for (JobListener l : listeners) {
            try {
                l.jobHasEnded(this);
            } catch (Throwable e) {
                logger.error("Error while notifing jobHasEnded", e);
            }
        }
    }

    /**
     * If another thread is running the job, runJob blocks on the monitor until that run ends and
     * then returns through the assigned check, so the result read here is final.
     */
    public final T getResultNonThrowing() {
        if (!isDone()) {
            runJob();
        }
        return result;
    }

    /**
     * Forces the job to run first, so null means it finished without any recorded error.
     */
    public final Throwable getError() {
        getResultNonThrowing();
        return error;
    }

    /**
     * The stored error is handed to ForwardedException.forwardException before r is returned.
     */
    public final T getResult() {
        T r = getResultNonThrowing();
        if (error != null) {
            ForwardedException.forwardException(error);
        }
        return r;
    }

    /**
     * countRetries is 0 for the first failure and goes up by one per retry; for example, returning
     * countRetries < 2 lets doIt run up to three times, and always returning true loops forever.
     */
    protected boolean runAgainOnError(Throwable error, int countRetries) {
        return false;
    }

    /**
     * Rethrowing records the throwable in error; an override can instead return a fallback value
     * that becomes the result.
     */
    protected T handleError(Throwable error) throws Throwable {
        throw error;
    }

    private final synchronized void runJob() {
        // A caller that waited on the monitor while another thread ran the job leaves here after
        // that run is complete.
        if (assigned != null) {
            return;
        }
        this.worker = Thread.currentThread();
        assigned = System.currentTimeMillis();

        // An explicit absolute limit wins over a relative one; for example, a start at 10000 with
        // a relative limit of 500 gives a timeLimit of 10500.
        if (timeLimit == null && relativeTimeLimit != null) {
            timeLimit = assigned + relativeTimeLimit;
        }
        relativeTimeLimit = null;

        if (isDone()) {
            return;
        }
        notifyJobHasStarted();
        try {
            // A failing dependent is only logged and stored; doIt still runs afterwards.
            doDependentJobs();
        } catch (Throwable e) {
            logger.error("Error while running dependent job", e);
            error = e;
        }
        try {
            // Each failure asks runAgainOnError whether to run doIt again; otherwise handleError
            // decides, and whatever it throws lands in the outer catch.
            for (int countRetries = 0; true; countRetries++) {
                try {
                    result = doIt();
                    break;
                } catch (Throwable e) {
                    if (runAgainOnError(e, countRetries)) {
                        logger.error("Error, reting... ", e);
                        continue;
                    } else {
                        result = handleError(e);
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            logger.error("Error while running job", e);
            error = e;
        }
        try {
            // Runs on every path, success or failure; a throwable from it replaces the recorded
            // error.
            afterDoIt(result, error);
        } catch (Throwable e) {
            logger.error("Error while running afterDoIt", e);
            error = e;
        }
        // done is set before notifyAll so that threads woken in waitForExecution see isFinished as
        // true; the listeners still run while the monitor is held.
        done = System.currentTimeMillis();
        worker = null;
        notifyAll();
        notifyJobHasEnded();
    }

    /**
     * Waits until the job is done or canceled. With a time limit, it waits only until that moment;
     * the next isFinished check then cancels the job through isCanceled, which ends the loop even
     * when rest is not positive.
     */
    public void waitForExecution() throws InterruptedException {
        synchronized (this) {
            while (!isFinished()) {
                Long limit = timeLimit;
                if (limit == null) {
                    wait();
                } else {
                    long rest = limit - System.currentTimeMillis();
                    if (rest > 0) {
                        wait(rest);
                    }
                }
            }
        }
    }

    @Override
    public final void run() {
        // Avoids parking a pool thread on the monitor when the job has already started or finished
        // elsewhere.
        if (assigned != null) {
            return;
        }
        runJob();
    }

    /**
     * creates the result. if the error can be handled override
     * {@link #handleError(Throwable)}
     */
    protected abstract T doIt();

    protected void afterDoIt(T result, Throwable error) {
    }

    protected void setDescription(LocalizedString description) {
        this.description = description;
    }

    @Override
    public LocalizedString getDescription() {
        return description;
    }

    @Override
    public LocalizedString getCurrentStepDescription() {
        return null;
    }

    /**
     * JobPool compares these with equals to drop duplicates; the default of this means two
     * distinct jobs never match unless equals is overridden.
     */
    public Object getCompareObject() {
        return this;
    }

    /**
     * Removes dependents that are done or canceled; callers may already hold the list lock, which
     * is fine because Java monitors are reentrant.
     */
    private void cleanupDependentJob() {
        synchronized (dependentJobs) {
            Iterator<Job<?>> iter = dependentJobs.iterator();
            while (iter.hasNext()) {
                if (iter.next().isFinished()) {
                    iter.remove();
                }
            }
        }
    }

    public void addDependentJobs(Collection<? extends Job<?>> j) {
        synchronized (dependentJobs) {
            cleanupDependentJob();
            dependentJobs.addAll(j);
        }
    }

    public void addDependentJob(Job<?> j) {
        synchronized (dependentJobs) {
            cleanupDependentJob();
            dependentJobs.add(j);
        }
    }

    public List<Job<?>> getDependentJobsCopy() {
        synchronized (dependentJobs) {
            return new ArrayList<>(dependentJobs);
        }
    }

    /**
     * Works on a copy so that running dependents does not hold the list lock. getResult runs each
     * unstarted dependent on this thread and passes on its error, stopping the loop. After
     * pruning, the recursive call picks up dependents added in the meantime, and ends once the
     * list is empty.
     */
    public void doDependentJobs() {
        if (dependentJobs.isEmpty()) {
            return;
        }
        List<Job<?>> l;
        synchronized (dependentJobs) {
            l = new ArrayList<>(dependentJobs);
        }
        for (Job<?> j : l) {
            j.getResult();
        }
        cleanupDependentJob();
        doDependentJobs();
    }

    protected void cancelDependentJobs() {
        synchronized (dependentJobs) {
            for (Job<?> j : dependentJobs) {
                j.cancel();
            }
        }
    }

    @Override
    public boolean isBlocked() {
        if (isDone()) {
            return false;
        }
        if (dependentJobs.isEmpty()) {
            return false;
        }
        synchronized (dependentJobs) {
            cleanupDependentJob();
            for (Job<?> j : dependentJobs) {
                if (!j.isDone()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Runnable getNextFreeBlockingTask() {
        if (dependentJobs.isEmpty()) {
            return null;
        }
        Deque<Job<?>> q;
        synchronized (dependentJobs) {
            q = new LinkedList<>(dependentJobs);
        }
        while (!q.isEmpty()) {
            Job<?> j = q.poll();
            if (j == null) {
                continue;
            }
            if (j.isFinished()) {
                continue;
            }
            if (j.isRunning()) {
                continue;
            }
            if (j.isBlocked()) {
                synchronized (j.dependentJobs) {
                    q.addAll(j.dependentJobs);
                }
                continue;
            }
            return j;
        }
        return null;
    }

    public final boolean isDone() {
        if (done != null) {
            return true;
        } else {
            return false;
        }
    }

    public final Long getDone() {
        return done;
    }

    public final Long getAssigned() {
        return assigned;
    }

    public final boolean isRunning() {
        if (assigned != null && done == null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isFinished() {
        if (isCanceled() || isDone()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Turns an interrupt of the worker thread or an expired time limit into a real cancel, but
     * only while not done; Thread.interrupted clears the thread's interrupt flag.
     */
    public boolean isCanceled() {
        if (done == null && !canceled) {
            if (Thread.currentThread() == worker && Thread.interrupted()) {
                cancel();
            }
            if (timeLimit != null && System.currentTimeMillis() >= timeLimit) {
                cancel();
            }
        }
        return canceled;
    }

    /**
     * Only meaningful after completion: true when the end time reached the absolute limit.
     */
    public boolean isTimedOut() {
        if (timeLimit != null && done != null) {
            if (done >= timeLimit) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void cancel() {
        // The monitor is only taken when the job has not started, because a running runJob holds
        // it; the notify wakes waitForExecution callers of a job that will never run.
        canceled = true;
        if (assigned == null) {
            synchronized (this) {
                notifyAll();
            }
        }
    }

    @Override
    public int getProgress() {
        if (isDone()) {
            // Progress runs from 0 to 1000; -1 means unknown.
            return 1000;
        }
        return -1;
    }

    public void setWeigth(double weigth) {
        this.weigth = weigth;
    }

    public double getWeigth() {
        return weigth;
    }

    public Long getTimeLimit() {
        return timeLimit;
    }

    /**
     * set this timestamp, to limit the execution time
     */
    public void setTimeLimit(Long timeLimit) {
        this.timeLimit = timeLimit;
    }

    public Long getRelativeTimeLimit() {
        return relativeTimeLimit;
    }

    /**
     * this limit will converted to a absolute time stamp if the execution has
     * started at start + timeout
     */
    public void setRelativeTimeLimit(Long relativeTimeLimit) {
        // After start, the duration is converted at once against the start time (start 10000 plus
        // 2000 gives 12000); before start it is stored, and null clears it.
        if (assigned != null) {
            setTimeLimit(relativeTimeLimit == null ? null : assigned + relativeTimeLimit);
        } else {
            this.relativeTimeLimit = relativeTimeLimit;
        }
    }

    public Thread getWorker() {
        return worker;
    }

    @Override
    public String toString() {
        LocalizedString s = getDescription();
        if (s != null) {
            return "Job:  " + s.toString();
        } else {
            return "Job";
        }
    }

    public interface JobListener {

        void jobHasStarted(Job<?> job);

        void jobHasEnded(Job<?> job);
    }

}
