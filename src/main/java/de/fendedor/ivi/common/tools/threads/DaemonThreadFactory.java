package de.fendedor.ivi.common.tools.threads;

import java.util.concurrent.ThreadFactory;

/**
 * Creates daemon threads, all with the given name.
 */
public class DaemonThreadFactory implements ThreadFactory {
	private final String name;

	public DaemonThreadFactory(String name) {
		this.name = name;
	}

	@Override
	public Thread newThread(Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}
}
