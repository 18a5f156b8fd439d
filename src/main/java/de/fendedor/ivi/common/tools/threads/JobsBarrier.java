package de.fendedor.ivi.common.tools.threads;

import de.fendedor.ivi.common.general.i18n.LocalizedString;

/**
 * executes all dependend jobs. the dependend jobs are executed on {@link #doIt()},
 * if {@link #doIt()} is done, all dependend are also done, this is the barrier.
 * also other jobs can depend from a JobsBarrier.
 */
public class JobsBarrier extends Job<Boolean> {

    public JobsBarrier() {
    }

    public JobsBarrier(LocalizedString description) {
        super(description);
    }

    @Override
    protected Boolean doIt() {
        if (isCanceled()) {
            return false;
        }
        // runJob has already run the dependents. This call covers dependents added since then.
        doDependentJobs();
        if (isCanceled()) {
            return false;
        }
        return true;
    }

    /**
     * Canceling the barrier also cancels its dependents.
     */
    @Override
    public void cancel() {
        super.cancel();
        cancelDependentJobs();
    }

}
