/*
 * Collects jobs of one result type and hands them to a ThreadPool, either straight away or
 * deferred until executeDeferedJobs, join or asList starts them. jobs and deferedJobs are each
 * guarded by synchronizing on the list itself, and countTotal by the pool's monitor. A job already
 * present in either list is skipped, and with dismissDuplicateJob so is one whose compare object
 * is equal. join walks jobs in submission order, waiting on each, and progress is derived from the
 * summed weights. asList and asJob expose the pool as a lazy result list or as a single job that
 * others can depend on.
 */
package de.fendedor.ivi.common.tools.threads;

import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.general.i18n.LocalizedStringJoined;
import de.fendedor.ivi.common.general.i18n.SimpleLocalizedString;
import de.fendedor.ivi.common.progress.ProgressMonitor;
import de.fendedor.ivi.common.tools.CollectionsTools;
import de.fendedor.ivi.common.tools.MathTools;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class JobPool<E> implements ProgressMonitor {

    private final ThreadPool threadPool;

    /**
     * Jobs already given to the thread pool, in submission order.
     */
    private final LinkedList<Job<? extends E>> jobs = new LinkedList<>();
    /**
     * Jobs accepted but not yet given to the thread pool.
     */
    private final LinkedList<Job<? extends E>> deferedJobs = new LinkedList<>();

    /**
     * When set, done jobs are pruned after each submission or count, and join ends with clear.
     */
    private final boolean autoRemoveFinishJobs;

    private boolean dismissDuplicateJob = false;
    private boolean canceled = false;

    /**
     * Sum of the weights of every accepted job; it never decreases, which lets getProgress count
     * pruned jobs as finished.
     */
    private double countTotal = 0.0;

    private LocalizedString description = new SimpleLocalizedString("-");

    /**
     * Both are created lazily once under the pool's monitor and then reused.
     */
    private Job<Boolean> asJob;
    private List<E> asList;

    public JobPool(LocalizedString description) {
        this();
        this.description = description;
    }

    public JobPool() {
        this(ThreadPool.getGloabalInstance());
    }

    public JobPool(ThreadPool threadPool) {
        this(threadPool, false);
    }

    public JobPool(ThreadPool threadPool, boolean autoRemoveFinishJobs) {
        this.threadPool = threadPool;
        this.autoRemoveFinishJobs = autoRemoveFinishJobs;
    }

    public boolean isAutoRemoveFinishJobs() {
        return autoRemoveFinishJobs;
    }

    public void setDismissDuplocateJob(boolean dismissDuplocateJob) {
        this.dismissDuplicateJob = dismissDuplocateJob;
    }

    public boolean isDismissDuplocateJob() {
        return dismissDuplicateJob;
    }

    public ThreadPool getThreadPool() {
        return threadPool;
    }

    /**
     * Moves jobs one at a time so the deferred lock is not held while submitting; each job enters
     * jobs before the pool gets it, so a concurrent join already sees it.
     */
    public void executeDeferedJobs() {
        if (deferedJobs.isEmpty()) {
            return;
        }
        while (true) {
            Job<? extends E> j;
            synchronized (deferedJobs) {
                j = deferedJobs.poll();
            }
            if (j == null) {
                break;
            }
            synchronized (jobs) {
                jobs.add(j);
            }
            threadPool.executeNonBlocking(j);
        }

        if (autoRemoveFinishJobs) {
            removeFinishJobs();
        }
    }

    /**
     * The weight is counted now, so deferred work already shows up in the progress denominator. On
     * a canceled pool, the job is canceled at once but still queued.
     */
    public void executeDefered(Job<? extends E> j) {
        if (checkIfJobExists(j)) {
            return;
        }
        synchronized (this) {
            countTotal += j.getWeigth();
        }
        synchronized (deferedJobs) {
            deferedJobs.add(j);
        }
        if (canceled && !j.isDone()) {
            j.cancel();
        }
        if (autoRemoveFinishJobs) {
            removeFinishJobs();
        }
    }

    /**
     * Same steps as executeNonBlocking except that it hands the job to ThreadPool.execute; a
     * skipped duplicate adds no weight.
     */
    public void execute(Job<? extends E> j) {
        if (checkIfJobExists(j)) {
            return;
        }
        synchronized (this) {
            countTotal += j.getWeigth();
        }
        synchronized (jobs) {
            jobs.add(j);
        }
        if (canceled && !j.isDone()) {
            j.cancel();
        }
        threadPool.execute(j);

        if (autoRemoveFinishJobs) {
            removeFinishJobs();
        }
    }

    public void executeNonBlocking(Job<? extends E> j) {
        if (checkIfJobExists(j)) {
            return;
        }
        synchronized (this) {
            countTotal += j.getWeigth();
        }
        synchronized (jobs) {
            jobs.add(j);
        }
        if (canceled && !j.isDone()) {
            j.cancel();
        }
        threadPool.executeNonBlocking(j);

        if (autoRemoveFinishJobs) {
            removeFinishJobs();
        }
    }

    /**
     * With auto-remove, this is the list sizes after pruning; otherwise it counts jobs that are
     * not done. Both lists are locked in the order deferedJobs then jobs, as in getProgress, and
     * new code should keep that order.
     */
    public int countWorkingJobs() {
        if (autoRemoveFinishJobs) {
            removeFinishJobs();
            synchronized (deferedJobs) {
                synchronized (jobs) {
                    return jobs.size() + deferedJobs.size();
                }
            }
        } else {
            int countWorking = 0;
            synchronized (deferedJobs) {
                synchronized (jobs) {
                    for (Job<? extends E> j : jobs) {
                        if (!j.isDone()) {
                            countWorking++;
                        }
                    }
                    for (Job<? extends E> j : deferedJobs) {
                        if (!j.isDone()) {
                            countWorking++;
                        }
                    }
                }
            }
            return countWorking;
        }
    }

    /**
     * Only done jobs are dropped; a canceled job that has not ended stays listed.
     */
    public void removeFinishJobs() {
        synchronized (jobs) {
            Iterator<Job<? extends E>> iter = jobs.iterator();
            while (iter.hasNext()) {
                if (iter.next().isDone()) {
                    iter.remove();
                }
            }
        }
        synchronized (deferedJobs) {
            Iterator<Job<? extends E>> iter = deferedJobs.iterator();
            while (iter.hasNext()) {
                if (iter.next().isDone()) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * waits for all jobs without rethrowing their errors, if you need
     * errors use {@link #join()}
     */
    public void joinNonThrowing() {
        // Deferred jobs are started first so they are waited on too. Each head job is awaited on
        // this thread and then removed by reference, so jobs added by other threads during the
        // loop are also awaited. Errors stay stored on the jobs.
        executeDeferedJobs();
        while (true) {
            Job<? extends E> j;
            synchronized (jobs) {
                j = jobs.peek();
            }
            if (j == null) {
                break;
            }
            j.getResultNonThrowing();
            synchronized (jobs) {
                CollectionsTools.removeReference(jobs, j);
            }
        }
        assert jobs.isEmpty();
        assert deferedJobs.isEmpty();
        if (autoRemoveFinishJobs) {
            clear();
        }
    }

    /**
     * waits for all jobs and rethrows the error of a failed job
     */
    public void join() {
        // The first failing job passes its error on from getResult; that job stays in jobs and
        // later jobs are not awaited.
        executeDeferedJobs();
        while (true) {
            Job<? extends E> j;
            synchronized (jobs) {
                j = jobs.peek();
            }
            if (j == null) {
                break;
            }
            j.getResult();
            synchronized (jobs) {
                CollectionsTools.removeReference(jobs, j);
            }
        }
        assert jobs.isEmpty();
        assert deferedJobs.isEmpty();
        if (autoRemoveFinishJobs) {
            clear();
        }
    }

    /**
     * Running jobs stay listed; the others are removed and cancelled in the thread pool, while
     * deferred jobs are just dropped.
     */
    public void clear() {
        synchronized (jobs) {
            Iterator<Job<? extends E>> iter = jobs.iterator();
            while (iter.hasNext()) {
                Job<? extends E> j = iter.next();
                if (!j.isRunning()) {
                    iter.remove();
                    threadPool.cancel(j);
                }
            }
        }
        synchronized (deferedJobs) {
            deferedJobs.clear();
        }
    }

    public List<Job<? extends E>> getJobs() {
        synchronized (jobs) {
            return new ArrayList<>(jobs);
        }
    }

    public List<Job<? extends E>> getDeferedJobs() {
        synchronized (deferedJobs) {
            return new ArrayList<>(deferedJobs);
        }
    }

    /**
     * The first two checks use List.contains, which means Job.equals. The rest, which only runs
     * with dismissDuplicateJob, compares getCompareObject values with equals, so two jobs
     * returning equal strings count as one. A null compare object never matches.
     */
    private boolean checkIfJobExists(Job<? extends E> job) {
        synchronized (deferedJobs) {
            if (deferedJobs.contains(job)) {
                return true;
            }
        }
        synchronized (jobs) {
            if (jobs.contains(job)) {
                return true;
            }
        }
        if (!dismissDuplicateJob) {
            return false;
        }
        if (job.getCompareObject() == null) {
            return false;
        }
        synchronized (deferedJobs) {
            for (Job<? extends E> j : deferedJobs) {
                if (job.getCompareObject().equals(j.getCompareObject())) {
                    return true;
                }
            }
        }
        synchronized (jobs) {
            for (Job<? extends E> j : jobs) {
                if (job.getCompareObject().equals(j.getCompareObject())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void cancel() {
        if (autoRemoveFinishJobs) {
            removeFinishJobs();
        }
        if (canceled) {
            return;
        }
        canceled = true;

        synchronized (jobs) {
            for (Job<? extends E> job : jobs) {
                if (!job.isDone()) {
                    job.cancel();
                }
            }
            jobs.clear();
        }

        synchronized (deferedJobs) {
            for (Job<? extends E> job : deferedJobs) {
                if (!job.isDone()) {
                    job.cancel();
                }
            }
            deferedJobs.clear();
        }
        clear();
    }

    @Override
    public int getProgress() {
        if (countTotal == 0) {
            return -1;
        }
        double p = 0;
        double c = 0;
        synchronized (deferedJobs) {
            synchronized (jobs) {
                for (Job<? extends E> job : jobs) {
                    c += job.getWeigth();
                    p += MathTools.limit(job.getProgress(), 0, 1000) * job.getWeigth();
                }
                for (Job<? extends E> job : deferedJobs) {
                    c += job.getWeigth();
                    p += MathTools.limit(job.getProgress(), 0, 1000) * job.getWeigth();
                }
            }
        }
        // jobs no longer in the lists count as finished
        p += (countTotal - c) * 1000;
        p /= countTotal;
        return MathTools.limit((int) Math.round(p), 0, 1000);
    }

    @Override
    public boolean isFinished() {
        if (getProgress() >= 1000 || canceled) {
            return true;
        }
        return false;
    }

    public boolean isCanceled() {
        return canceled;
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
        List<LocalizedString> l = new ArrayList<>();
        for (Runnable t : threadPool.listCurrentRunningTasks()) {
            if (!(t instanceof Job<?>)) {
                continue;
            }
            Job<?> j = (Job<?>) t;
            LocalizedString d = j.getDescription();
            if (d != null) {
                l.add(d);
            }
        }
        if (l.isEmpty()) {
            return null;
        }
        return new LocalizedStringJoined(l, ", ", null, null, null);
    }

    /**
     * Live view: every get or size first starts deferred jobs. get waits for the job at that index
     * and passes on its error. With auto-remove, indices shift as done jobs are pruned.
     */
    public List<E> asList() {
        List<E> l = asList;
        if (l != null) {
            return l;
        }
        synchronized (this) {
            l = asList;
            if (l != null) {
                return l;
            }
            asList = l = new AbstractList<E>() {

                @Override
                public E get(int index) {
                    executeDeferedJobs();
                    Job<? extends E> j;
                    synchronized (jobs) {
                        j = jobs.get(index);
                    }
                    return j.getResult();
                }

                @Override
                public int size() {
                    executeDeferedJobs();
                    synchronized (jobs) {
                        return jobs.size();
                    }
                }

            };
        }
        return l;
    }

    /**
     * A job that runs join and yields true unless the pool was canceled before or after; a failed
     * pool job becomes this job's error. Cancelling it cancels the pool. It reports itself blocked
     * until the pool is finished, so a scheduler asks getNextFreeBlockingTask, which returns the
     * first listed job that is not blocked, or a free task found below a blocked one.
     */
    public Job<Boolean> asJob() {
        Job<Boolean> j = asJob;
        if (j != null) {
            return j;
        }
        synchronized (this) {
            j = asJob;
            if (j != null) {
                return j;
            }
            asJob = j = new Job<Boolean>() {

                @Override
                protected Boolean doIt() {
                    if (JobPool.this.isCanceled()) {
                        return false;
                    }
                    JobPool.this.join();
                    if (JobPool.this.isCanceled()) {
                        return false;
                    }
                    return true;
                }

                @Override
                public void cancel() {
                    super.cancel();
                    JobPool.this.cancel();
                }

                @Override
                public int getProgress() {
                    return JobPool.this.getProgress();
                }

                @Override
                public LocalizedString getDescription() {
                    return JobPool.this.getDescription();
                }

                @Override
                public boolean isBlocked() {
                    return !JobPool.this.isFinished();
                }

                @Override
                public Runnable getNextFreeBlockingTask() {
                    List<Job<? extends E>> l;
                    synchronized (jobs) {
                        l = new ArrayList<>(jobs);
                    }
                    for (Job<? extends E> j2 : l) {
                        if (!j2.isBlocked()) {
                            return j2;
                        }
                        Runnable r = j2.getNextFreeBlockingTask();
                        if (r != null) {
                            return r;
                        }
                    }
                    return null;
                }

            };
        }
        return j;
    }

}
