package de.fendedor.ivi.dortalio.updater.client.ui;

import java.util.concurrent.FutureTask;

import javafx.application.Platform;

/**
 * Helpers for the JavaFX application thread.
 */
public class UiTools
{
	/**
	 * Runs the runnable on the JavaFX application thread and returns once it has finished. On that
	 * thread it runs directly, since posting and waiting there would deadlock.
	 */
	public static void runBlockingInApplicationThread(Runnable runnable)
	{
		if (Platform.isFxApplicationThread()) {
			runnable.run();
			return;
		}
		FutureTask<Void> task = new FutureTask<>(runnable, null);
		Platform.runLater(task);
		try {
			task.get();
		} catch (Exception e) {
			// Exceptions thrown by the runnable and interruption while waiting both surface as an
			// unchecked exception.
			throw new RuntimeException(e);
		}
	}
}
