/*
 * Helpers shared by the Swing and JavaFX GUI tests. onEdt runs work on the Swing event thread and
 * waits for it. later queues work there and returns a latch, which is how a test starts a modal
 * dialog whose setVisible blocks; awaitWindow, waitFor and find then locate the shown window and
 * its components. startFx must run before onFx, which queues work on the JavaFX thread and waits
 * up to ten seconds for the result. FACTORY supplies plain localized JavaFX controls for panes
 * under test.
 */
package de.fendedor.ivi.common.swing;

import de.fendedor.ivi.common.fx.view.ComponentFactory;
import de.fendedor.ivi.common.fx.view.i18n.LocalizedButton;
import de.fendedor.ivi.common.fx.view.i18n.LocalizedLabel;
import de.fendedor.ivi.common.fx.view.i18n.LocalizedTextField;
import de.fendedor.ivi.common.general.i18n.LocalizedString;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import javax.swing.SwingUtilities;

/**
 * Übergaben an den Swing-Event-Thread und den JavaFX-Thread für die GUI-Tests.
 */
public final class GuiTestSupport {

	/** Plain localized JavaFX controls for the panes under test. */
	public static final ComponentFactory FACTORY = new ComponentFactory() {
		@Override
		public Button createButton(LocalizedString text) {
			return new LocalizedButton(text);
		}

		@Override
		public Label createLabel(LocalizedString text, Node labelFor) {
			// The label is tied to the node it describes.
			return new LocalizedLabel(text, null, labelFor);
		}

		@Override
		public TextField createTextField() {
			return new LocalizedTextField();
		}

		// No stylesheets are applied; the scene is left as it is.
		@Override
		public void applyStyleSheets(Scene scene) {
		}
	};

	private GuiTestSupport() {
	}

	public static void onEdt(Runnable task) throws Exception {
		// invokeAndWait throws when called on the event thread itself, so these helpers are for
		// test threads only.
		SwingUtilities.invokeAndWait(task);
	}

	public static <T> T onEdt(Callable<T> task) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		// A checked exception from the task is wrapped in a RuntimeException, which invokeAndWait
		// then reports to the caller as an InvocationTargetException.
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// invokeAndWait has returned, so the value set on the event thread is visible here.
		return result.get();
	}

	/** Runs the task later on the event thread; the latch opens when it has returned. */
	public static CountDownLatch later(Runnable task) {
		CountDownLatch done = new CountDownLatch(1);
		// countDown sits in finally so the latch also opens when the task throws.
		SwingUtilities.invokeLater(() -> {
			try {
				task.run();
			} finally {
				done.countDown();
			}
		});
		return done;
	}

	public static Window awaitWindow(Predicate<Window> matches) throws Exception {
		AtomicReference<Window> found = new AtomicReference<>();
		waitFor(() -> {
			try {
				// The window list is read on the event thread; if several showing windows match,
				// the last one in the list is kept.
				for (Window w : onEdt(Window::getWindows))
					if (w.isShowing() && matches.test(w))
						found.set(w);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return found.get() != null;
		});
		return found.get();
	}

	/** Polls the condition for up to ten seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 500 polls with 20 ms pauses make about ten seconds, plus the time each check takes.
		for (int i = 0; i < 500; i++) {
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		// An AssertionError makes a timeout count as a test failure.
		throw new AssertionError("condition not met");
	}

	/**
	 * Depth-first: each child is tested before its own children, and the first match in that order
	 * is returned, or null if none matches.
	 */
	public static <C> C find(Container c, Class<C> type, Predicate<C> matches) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && matches.test(type.cast(child)))
				return type.cast(child);
			if (child instanceof Container) {
				C found = find((Container) child, type, matches);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	public static void startFx() {
		try {
			// Platform.startup may run only once per JVM and throws IllegalStateException when the
			// toolkit is already running.
			Platform.startup(() -> {
			});
		} catch (IllegalStateException alreadyStarted) {
			// started by another test
		}
		// Keeps the JavaFX runtime alive after its last window closes, so later tests can still
		// use it.
		Platform.setImplicitExit(false);
	}

	public static <T> T onFx(Callable<T> task) throws Exception {
		FutureTask<T> future = new FutureTask<>(task);
		Platform.runLater(future);
		// A stuck FX thread fails the test with a TimeoutException after ten seconds, and an
		// exception from the task arrives wrapped in an ExecutionException.
		return future.get(10, TimeUnit.SECONDS);
	}

	public static void onFx(Runnable task) throws Exception {
		onFx(() -> {
			task.run();
			return null;
		});
	}
}
