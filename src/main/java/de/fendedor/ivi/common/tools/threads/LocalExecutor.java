/*
 * Executor that runs each command at once on the calling thread.
 */
package de.fendedor.ivi.common.tools.threads;

import java.util.concurrent.Executor;

public class LocalExecutor implements Executor {

	@Override
	public void execute(Runnable command) {
		command.run();
	}

}
