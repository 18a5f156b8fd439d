/*
 * Runs tasks on one dedicated thread, queued or waiting for completion, with a membership check
 * and a replaceable error handler.
 */
package de.fendedor.ivi.common.tools.threads;

import de.fendedor.ivi.common.general.ErrorHandler;

public interface RunnerThread {

	public boolean isRunnerThread();

	public void invokeLater(Runnable runnable);

	public void invokeAndWait(Runnable runnable) throws InterruptedException;

	public void setErrorHandler(ErrorHandler errorHandler);

	public ErrorHandler getErrorHandler();

}
