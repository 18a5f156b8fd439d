/*
 * Runs an external command, optionally with a timeout, and collects its output. doIt builds a
 * ProcessBuilder from the command line, working directory and extra environment values, then hands
 * the started process to a Worker thread that polls its output until it exits. The exit code is
 * checked against the accepted list. A timeout, a failure or an unaccepted code is reported as an
 * IOException.
 */
package de.fendedor.ivi.dortalio.updater.client.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationExecuter {
	private static final Logger logger = LoggerFactory.getLogger(ApplicationExecuter.class);

	private final File workingDirectory;
	private final List<String> commandLine;
	private final Map<String, String> additionalEnviromentValues;
	/**
	 * Accepted exit codes, {0} by default; an empty list accepts any code.
	 */
	private final List<Integer> exitCodes = new ArrayList<Integer>();
	private Long timeout;

	public ApplicationExecuter(List<String> commandLine) {
		this(commandLine, null);
	}

	public ApplicationExecuter(List<String> commandLine, File workingDirectory) {
		this(commandLine, workingDirectory, null);
	}

	public ApplicationExecuter(List<String> commandLine, File workingDirectory, Map<String, String> additionalEnviromentValues) {
		this.workingDirectory = workingDirectory;
		this.commandLine = commandLine;
		this.additionalEnviromentValues = additionalEnviromentValues;
		exitCodes.add(0);
	}

	/**
	 * Replaces the accepted codes; null or an empty list leaves the list empty, so every exit code
	 * passes. For example, [0, 1] accepts 1 but rejects 2.
	 */
	public void setExitCodes(List<Integer> exitCodes) {
		this.exitCodes.clear();
		if (exitCodes != null)
			this.exitCodes.addAll(exitCodes);
	}

	public void setTimeout(Long timeout) {
		this.timeout = timeout;
	}

	public Integer doIt() throws IOException {
		Worker worker = null;
		logger.info("Executing command: {} - in directory: {}", commandLine, workingDirectory);
		Integer exitCode;
		try {
			ProcessBuilder pb = new ProcessBuilder(commandLine);
			if (workingDirectory != null) {
				pb.directory(workingDirectory);
			}
			if (additionalEnviromentValues != null) {
				pb.environment().putAll(additionalEnviromentValues);
			}
			// Standard error is merged into standard output, so the captured error string is
			// normally empty.
			pb.redirectErrorStream(true);
			worker = new Worker(pb.start());
			// Without a positive timeout, the worker runs on the calling thread and blocks until
			// the process ends. Otherwise doIt waits up to timeout milliseconds (5000 is five
			// seconds) and then interrupts the worker.
			if (timeout == null || timeout <= 0) {
				worker.run();
			} else {
				worker.start();
				worker.join(timeout);
				worker.interrupt();
			}
			exitCode = worker.getExitCode();
		} catch (Throwable e) {
			if (worker != null) {
				worker.interrupt();
				worker.process.destroy();
			}
			logger.error("Executing command failed: {} \n - Output: {} - {}", e.toString(), (worker != null ? worker.getOutputString() : ""), (worker != null ? worker.getErrorString() : ""), e);
			throw new IOException("Executing command failed: " + e.toString(), e);
		}
		// A null code means the worker stopped before it saw the process end, which is treated as
		// a timeout.
		if (exitCode == null) {
			worker.process.destroy();
			logger.error("Executing command timed out\n - Output: {} - {}", worker.getOutputString(), worker.getErrorString());
			throw new IOException("Executing command timedout");
		} else if (!exitCodes.isEmpty() && !exitCodes.contains(exitCode)) {
			logger.error("Executing command failed: Exit Code {} \n - Output: {} - {}", exitCode, worker.getOutputString(), worker.getErrorString());
			throw new IOException("Executing command failed: Exit Code " + exitCode + "  - Output: " + worker.getOutputString());
		}
		logger.debug("Command executed - Output: {} - {}", worker.getOutputString(), worker.getErrorString());
		return exitCode;
	}

	private static class Worker extends Thread {
		private final Process process;
		private Integer exitCode;
		private final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		private final ByteArrayOutputStream errorStream = new ByteArrayOutputStream();
		private Throwable error;

		Worker(Process process) {
			this.process = process;
		}

		/**
		 * Rethrows any failure caught in run, so that doIt reports it.
		 */
		public Integer getExitCode() throws Throwable {
			if (error != null)
				throw error;
			return exitCode;
		}

		public String getOutputString() {
			return new String(outputStream.toByteArray());
		}

		public String getErrorString() {
			return new String(errorStream.toByteArray());
		}

		@Override
		public void run() {
			try (InputStream in = process.getInputStream();
			     InputStream err = process.getErrorStream();) {
				byte[] buffer = new byte[1024];
				// Once the process is first seen to have ended, three more rounds of about 100 ms
				// drain output that was still buffered.
				int loops = 3;
				while (true) {
					int available;
					while (0 < (available = in.available())) {
						int r = in.read(buffer, 0, Math.min(available, buffer.length));
						outputStream.write(buffer, 0, r);
						sleep(1);
					}
					while (0 < (available = err.available())) {
						int r = err.read(buffer, 0, Math.min(available, buffer.length));
						errorStream.write(buffer, 0, r);
						sleep(1);
					}
					sleep(100);
					if (!isProcessAlive()) {
						loops--;
						if (loops <= 0)
							break;
					}
				}
			}
			catch (InterruptedException ignore) {
				return;
			}
			catch (Throwable e) {
				this.error = e;
			}
		}

		private boolean isProcessAlive() {
			try {
				// exitValue throws while the process runs. The code is stored as soon as the
				// process ends, so an interrupt during the draining rounds still yields a result.
				exitCode = process.exitValue();
				return false;
			} catch(IllegalThreadStateException ignored) {
				return true;
			}
		}
	}

	/**
	 * Runs a command with a five-second timeout, accepts any exit code and prints the code.
	 */
	public static void main (String [] args) throws IOException {
		List<String> p = new ArrayList<String>();
		p.add("mysql");
		p.add("-e");
		p.add("SELECiT 10");
		ApplicationExecuter exe = new ApplicationExecuter(p);
		exe.setTimeout(5000L);
		exe.setExitCodes(null);
		System.out.println(exe.doIt());
	}
}
