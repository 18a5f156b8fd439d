/*
 * Runs tasks on the Swing event dispatch thread through two shared instances: one queues the task
 * and returns at once, the other waits until the task has run. On the dispatch thread itself, both
 * run the task directly.
 */
package de.fendedor.ivi.common.swing;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Executor;

import javax.swing.SwingUtilities;

/**
 * Stellt einen Executor bereit, welcher Code im Event Dispatch Thread ausführt.
 * 
 */
public class EdtExecutor implements Executor {
	public static final EdtExecutor INSTANCE_NON_BLOCKING = new EdtExecutor(false);
	public static final EdtExecutor INSTANCE_BLOCKING = new EdtExecutor(true);
	
	final boolean blocking;
	
	private EdtExecutor(boolean blocking) {
		this.blocking = blocking;
	}
	
	public boolean isBlocking() {
		return blocking;
	}

	@Override
	public void execute(Runnable command) {
		// Running directly here avoids invokeAndWait, which throws when called from the dispatch
		// thread.
		if(SwingUtilities.isEventDispatchThread()) {
			command.run();
			
		} else if(blocking) {
			try {
				SwingUtilities.invokeAndWait(command);
			} catch (InvocationTargetException | InterruptedException e) {
				throw new RuntimeException(e);
			}
			
		} else {
			SwingUtilities.invokeLater(command);
		}
	}

}
