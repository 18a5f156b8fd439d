/*
 * Runs a task on a worker thread and shows a progress dialog once a delay has passed. The static
 * run methods build the dialog and call run(). run() opens an invisible application-modal blocking
 * dialog, starts the UpdateDialogThread, sets a wait cursor on the owner and passes itself to the
 * task, which registers ProgressMonitor items through addProgress. The update thread polls every
 * updateInterval milliseconds, shows the dialog after showTime and refreshes the sub bars and the
 * weighted main bar. When the task returns or throws, run() restores the cursor and disposes both
 * dialogs; setting finished ends the polling. addProgress, updateProgress and cancel lock the
 * instance while they touch subTasks.
 */
package de.fendedor.ivi.common.swing;

import de.fendedor.ivi.common.general.ErrorHandler;
import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.general.i18n.SimpleLocalizedString;
import de.fendedor.ivi.common.i18n.gui.LocalizedButton;
import de.fendedor.ivi.common.i18n.gui.LocalizedLabel;
import de.fendedor.ivi.common.i18n.gui.LocalizedToggleButton;
import de.fendedor.ivi.common.progress.ProgressMonitor;
import de.fendedor.ivi.common.progress.ProgressMonitorManager;
import de.fendedor.ivi.common.tools.MathTools;
import de.fendedor.ivi.common.tools.threads.Job;
import de.fendedor.ivi.common.tools.threads.JobPool;
import de.fendedor.ivi.common.tools.threads.ThreadTools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import lang.common.MessagesCommons;

import net.miginfocom.swing.MigLayout;

import org.slf4j.LoggerFactory;

public class BusyDialog extends CenteredDialog implements Runnable, ActionListener, ProgressMonitorManager  {

	private static final long serialVersionUID = 1L;

	/**
	 * Work run by the dialog: run receives the dialog so the task can register monitors and read
	 * isCanceled, and cancel is called from the dialog's cancel().
	 */
	public interface BusyDialogRunable {
		public void run(BusyDialog dlg);
		public void cancel();
	}

	private final BusyDialogRunable task;
	private final ErrorHandler errorHandler;

	/**
	 * Pairs a monitor with its weight in the main bar and, while the monitor is unfinished, the
	 * panel and bar that updateProgress built for it; both stay null until built and are nulled
	 * again when the monitor finishes.
	 */
	private static class ProgressItem {
		LocalizedString description;
		ProgressMonitor progress;
		int weight;
		Container container;
		JProgressBar progressBar;

		ProgressItem(LocalizedString description, ProgressMonitor progress, int weight) {
			this.description = description;
			this.progress = progress;
			this.weight = weight;
			this.container = null;
			this.progressBar = null;
		}
	}
	private final List<ProgressItem> subTasks = new ArrayList<ProgressItem>();
	/**
	 * Absolute time in milliseconds before which the dialog stays hidden, so a task that ends
	 * sooner never shows it.
	 */
	private final long showTime;
	private final long updateInterval = 100l;
	private boolean finished;
	private boolean paused;
	private boolean canceled;

	private LocalizedLabel labelDescription;
	private JProgressBar progressBarMain;

	private JPanel panelSubprogressBars;
	private JScrollPane containerSubprogressBars;
	private LocalizedButton btnHide;
	private LocalizedToggleButton btnDetail;
	private LocalizedButton btnCancel;
	/**
	 * Field initializers run after super(owner, title), so getOwner() already returns the owner
	 * window here.
	 */
	private final BlockApplicationModalDialog blockDialog = new BlockApplicationModalDialog(getOwner());

	/**
	 * Returns at once; the task runs on a new thread and the dialog appears after the default 1000
	 * ms if the task is still running.
	 */
	public static BusyDialog runTask(final Component owner, final LocalizedString title, final LocalizedString textDesciption, final BusyDialogRunable task, final ErrorHandler errorHandler) {
		BusyDialog busyDialog = new BusyDialog(owner, title, textDesciption, task, errorHandler);
		new Thread(busyDialog).start();
		return busyDialog;
	}

	/**
	 * Runs on the calling thread and returns when the task ends; calling it on the EDT is rejected
	 * because the dialog and its bars are painted on that thread, which would then be blocked.
	 */
	public static void runTaskSynchron(final Component owner, final LocalizedString title, final LocalizedString textDesciption, final BusyDialogRunable task, final ErrorHandler errorHandler) {
		if (SwingUtilities.isEventDispatchThread()) {
			throw new IllegalStateException("Der BusyDialog kann nicht synchron innerhalb des AWT-EDT ausgeführt werden, da sonst die Fortschrittsanzeige nicht aktualisiert werden würde!");
		}
		BusyDialog busyDialog = new BusyDialog(owner, title, textDesciption, task, errorHandler);
		busyDialog.run();
	}

	/**
	 * The job is the only progress item; getResult and then runAfterFinished are called on the
	 * worker thread, so runAfterFinished is skipped if getResult throws.
	 */
	public static BusyDialog runJob(final Component owner, final LocalizedString title, final Job<?> task, final Runnable runAfterFinished, final ErrorHandler errorHandler) {
		if (task == null) {
			throw new IllegalArgumentException("Der Job darf nicht null sein!");
		}
		if (task.getDescription() == null) {
			throw new IllegalArgumentException("Die Beschreibung des Jobs darf nicht null sein!");
		}
		BusyDialog busyDialog = new BusyDialog(owner, title, task.getDescription(), new BusyDialogRunable() {

			@Override
			public void run(BusyDialog dlg) {
				dlg.addProgress(task);
				task.getResult();
				if (runAfterFinished != null) {
					runAfterFinished.run();
				}
			}

			@Override
			public void cancel() {
				task.cancel();
			}
		}, errorHandler);
		new Thread(busyDialog).start();
		return busyDialog;
	}

	/**
	 * Registers the pool and each current and deferred job with the default weight 1000, so the
	 * main bar averages all of them; jobs added to the pool after this snapshot get no bar. join()
	 * is called before runAfterFinished.
	 */
	public static BusyDialog runJobPool(final Component owner, final LocalizedString title, final JobPool<?> task, final Runnable runAfterFinished, final ErrorHandler errorHandler) {
		BusyDialog busyDialog = new BusyDialog(owner, title, task.getDescription(), new BusyDialogRunable() {

			@Override
			public void run(BusyDialog dlg) {
				dlg.addProgress(task);
				List<Job<?>> jobs = new ArrayList<Job<?>>();
				jobs.addAll(task.getJobs());
				jobs.addAll(task.getDeferedJobs());
				for (Job<?> j : jobs) {
					if (j instanceof Job<?>) {
						dlg.addProgress((Job<?>)j);
					}
				}
				task.join();
				if (runAfterFinished != null) {
					runAfterFinished.run();
				}
			}

			@Override
			public void cancel() {
				task.cancel();
			}
		}, errorHandler);
		new Thread(busyDialog).start();
		return busyDialog;
	}

	private BusyDialog(Component owner, LocalizedString title,
			LocalizedString textDesciption, BusyDialogRunable task, ErrorHandler errorHandler) {
		this(owner, title, textDesciption, task, errorHandler, 1000);
	}

	/**
	 * waitTime is the number of milliseconds before the dialog may become visible.
	 */
	private BusyDialog(Component owner, LocalizedString title,
			LocalizedString textDesciption, BusyDialogRunable task, ErrorHandler errorHandler, long waitTime)
			throws HeadlessException {
		super(owner, title);
		showTime = System.currentTimeMillis() + waitTime;
		finished = false;
		paused = false;
		this.task = task;
		this.errorHandler = errorHandler;
		buildGui(textDesciption);
	}

	@Override
	public LocalizedString getDescription() {
		return getLocalizedTitel();
	}

	/**
	 * Empty, so a window close request has no effect; only the buttons act.
	 */
	@Override
	protected void windowClosing() {
	}

	private void buildGui(LocalizedString textDesciption) {
		setLayout(new MigLayout("wrap 1, fill", "[fill]", "[][c,grow,fill][]"));
		add(buildMessage(textDesciption));
		add(buildPanelSubprogressBars(), "grow");
		add(buildButtons(), "bottom,left");
		pack();
	}

	private Component buildMessage(LocalizedString textDesciption) {
		JPanel p = new JPanel(new MigLayout("insets n n 0 n, wrap 1, fillx", "[fill,grow]"));
		labelDescription = new LocalizedLabel(textDesciption);
		// The range 0..1000 matches the per-mille scale returned by getProgress.
		progressBarMain = new JProgressBar(0, 1000);
		p.add(labelDescription);
		p.add(progressBarMain);
		return p;
	}

	private Component buildPanelSubprogressBars() {
		panelSubprogressBars = new JPanel(new MigLayout("wrap 1, fill", "[grow,fill]"));
		containerSubprogressBars = new JScrollPane(panelSubprogressBars);
		containerSubprogressBars.setBorder(BorderFactory.createLoweredBevelBorder());
		// Hidden until the details toggle is selected.
		containerSubprogressBars.setVisible(false);
		JPanel p = new JPanel(new MigLayout("hidemode 3, gap 0 0, insets  0, fill", "[grow,fill]"));
		p.add(containerSubprogressBars, "grow");
		return p;
	}

	private Component buildButtons() {
		MessagesCommons messages = MessagesCommons.getInstance();
		btnHide = new LocalizedButton(messages.getLocalizedString("dlg.button.hide"));
		btnHide.addActionListener(this);
		btnDetail = new LocalizedToggleButton(messages.getLocalizedString("dlg.button.details"));
		btnDetail.addActionListener(this);
		btnCancel = new LocalizedButton(messages.getLocalizedString("dlg.button.cancel"));
		btnCancel.addActionListener(this);

		JPanel p = new JPanel(new MigLayout("insets 0 n n n, wrap 3, fillx", "[]paragraph[]paragraph:push[]", "[]paragraph[]"));
		p.add(btnDetail, "skip 2, sgx br");
		p.add(btnCancel);
		p.add(btnHide, "skip 1, sgx br");
		return p;
	}

	public static void main(String[] args) {
		new BusyDialog(new JFrame("juhu"), new SimpleLocalizedString("Dialog"), new SimpleLocalizedString("Beschreibung"), null, null).setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == btnCancel) {
			cancel();
		} else if (source == btnDetail) {
			if (btnDetail.isSelected()) {
				// Resetting to null lets getPreferredSize return the natural size of the current
				// bars rather than the size set on an earlier toggle.
				containerSubprogressBars.setPreferredSize(null);
				Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
				Dimension pPref = containerSubprogressBars.getPreferredSize();
				// Adds 10% and caps each side at half the screen: on a 1920x1080 screen, 400 px
				// wide becomes 440, while 1200x700 becomes 960x540.
				pPref.width = pPref.width * 110 / 100;
				if (pPref.width > d.width/2) {
					pPref.width = d.width/2;
				}
				if (pPref.height > d.height/2) {
					pPref.height = d.height/2;
				}
				containerSubprogressBars.setPreferredSize(pPref);
			}
			containerSubprogressBars.setVisible(btnDetail.isSelected());
			pack();
		} else if (source == btnHide) {
			minimize();
		}
	}

	@Override
	public void run() {
		// A disposed dialog cannot run again, so each instance is used once.
		if (isDisposed()) {
			throw new IllegalStateException("BusyDialog kann nur einmal verwendet werden!");
		}
		Cursor oldCursor = null;
		try {
			// The blocker is shown by its own thread (see open), so this thread goes on to start
			// polling and run the task.
			blockDialog.open();
			(new UpdateDialogThread()).start();
			if (getOwner() != null) {
				oldCursor = getOwner().getCursor();
				getOwner().setCursor(new Cursor(Cursor.WAIT_CURSOR));
			}
			task.run(this);
		} catch (Throwable e) {
			if (errorHandler != null) {
				errorHandler.handleError(null, e);
			} else {
				LoggerFactory.getLogger(BusyDialog.class).error("run()", e);
			}
		} finally {
			if (getOwner() != null) {
				getOwner().setCursor(oldCursor);
			}
			blockDialog.dispose();
			dispose();
		}
	}

	@Override
	public void dispose() {
		// Setting finished ends the UpdateDialogThread loop and is what isFinished reports.
		finished = true;
		super.dispose();
	}

	/**
	 * Hides both dialogs; paused keeps the update thread from showing the busy dialog again.
	 */
	public void pause() {
		if (paused) {
			return;
		}
		paused  = true;
		blockDialog.setVisible(false);
		setVisible(false);
	}

	/**
	 * Reopens only the blocker; the busy dialog returns on the next polling pass, since it is
	 * hidden, showTime has passed and paused is now false.
	 */
	public void resume() {
		if (!paused) {
			return;
		}
		blockDialog.open();
		paused = false;
	}

	/**
	 * The canceled flag makes repeated clicks cancel once; monitors registered later are canceled
	 * in addProgress.
	 */
	@Override
	public void cancel() {
		if (canceled) {
			return;
		} else {
			btnCancel.setEnabled(false);
			canceled = true;
			synchronized (this) {
				for (ProgressItem t : subTasks) {
					t.progress.cancel();
				}
			}
			task.cancel();
		}
	}

	@Override
	public boolean isCanceled() {
		return canceled;
	}

	/**
	 * First adds a bordered panel for each unfinished item that has none and removes the panels of
	 * finished items, revalidating the viewport only if that set changed. It then writes each
	 * clamped value into its bar and the weighted total into the main bar.
	 */
	private synchronized void updateProgress() {
		if (isDisposed()) {
			return;
		}
		boolean validateSrollpane = false;
		for (Iterator<ProgressItem> iter = subTasks.iterator(); iter.hasNext();) {
			ProgressItem t = iter.next();
			if (t.progress.isFinished()) {
				if (t.container != null) {
					panelSubprogressBars.remove(t.container);
					validateSrollpane = true;
				}
				t.container = null;
				t.progressBar = null;
			} else {
				if (t.container == null) {
					JPanel p = new JPanel(new MigLayout("wrap 1, fill"));
					p.setBorder(BorderFactory.createEtchedBorder());
					JProgressBar pb = new JProgressBar(0, 1000);
					if (t.description != null) {
						p.add(new LocalizedLabel(t.description));
					}
					p.add(pb, "grow");
					t.container = p;
					t.progressBar = pb;
					panelSubprogressBars.add(p);
					validateSrollpane = true;
				}
			}
		}
		if (validateSrollpane) {
			containerSubprogressBars.getViewport().validate();
			containerSubprogressBars.repaint();
		}
		for (ProgressItem t : subTasks) {
			int p = t.progress.getProgress();
			p = MathTools.limit(p, 0, 1000);
			if (t.progressBar != null) {
				t.progressBar.setValue(p);
			}
		}
		int p = getProgress();
		progressBarMain.setValue(p);
	}

	/**
	 * @return The current progress. A negativ value represents an unknown progress.
	 */
	@Override
	public int getProgress() {
		// Weighted mean in 0..1000: an item at 500 with weight 1000 and one at 1000 with weight
		// 3000 give (500000+3000000)/4000 = 875. A sum of zero, as before anything starts, is
		// reported as unknown (-1).
		if (subTasks.size() == 0) {
			return -1;
		}
		int p = 0;
		int totalWeight = 0;
		int pl;
		for (ProgressItem t : subTasks) {
			pl = t.progress.getProgress();
			pl = MathTools.limit(pl, 0, 1000);
			pl *= t.weight;
			totalWeight += t.weight;
			p += pl;
		}
		if (p == 0) {
			return -1;
		} else {
			return p / totalWeight;
		}
	}

	@Override
	public synchronized void addProgress(ProgressMonitor progress, int weight) {
		// A monitor added after cancellation is canceled at once, so late sub tasks also stop.
		subTasks.add(new ProgressItem(progress.getDescription(), progress, weight));
		if (canceled) {
			progress.cancel();
		}
	}

	@Override
	public synchronized void addProgress(ProgressMonitor progress) {
		// Default weight 1000, so monitors added this way count equally.
		addProgress(progress, 1000);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public LocalizedString getCurrentStepDescription() {
		// Returns the description of the first item in registration order that is unfinished and
		// above zero; items not yet started are skipped.
		if (subTasks.size() == 0) {
			return null;
		}
		for (Iterator iterator = subTasks.iterator(); iterator.hasNext();) {
			ProgressItem t = (ProgressItem) iterator.next();
			if (!t.progress.isFinished() && t.progress.getProgress() > 0) {
				return t.description;
			}
		}
		return null;
	}

	@Override
	public boolean isFinished() {
		return finished;
	}

	public ErrorHandler getErrorHandler() {
		return errorHandler;
	}

	/**
	 * Polls until finished. While the dialog is hidden it waits for showTime, then refreshes once
	 * and shows the dialog from another thread unless paused or finished.
	 */
	private class UpdateDialogThread extends Thread {

		public UpdateDialogThread() {
			super("Update Busy Dialog");
			setPriority(MAX_PRIORITY);
		}

		@Override
		public void run() {
			try {
				while (!finished) {
					ThreadTools.sleep(updateInterval);
					if (isVisible()) {
						updateProgress();
					} else {
						// Loops until the clock has really reached showTime.
						while (System.currentTimeMillis() < showTime) {
							ThreadTools.sleep(showTime - System.currentTimeMillis());
						}
						if (!paused && !finished) {
							updateProgress();
							// Shown from its own thread so this loop keeps polling even if
							// setVisible blocks.
							Thread t = new Thread(new SetDialogVisibleRunnable(BusyDialog.this));
							t.setName("Show Busy Dialog");
							t.start();
						}
					}
				}
			} catch (Throwable e) {
				LoggerFactory.getLogger(UpdateDialogThread.class).error("run()", e);
			}
		}
	}

	/**
	 * Calls setVisible(true) on the thread it runs on, so a blocking modal show holds only that
	 * thread; errors are only logged.
	 */
	private final static class SetDialogVisibleRunnable implements Runnable {

		private final JDialog dialog;

		public SetDialogVisibleRunnable(JDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void run() {
			try {
				dialog.setVisible(true);
			} catch (Throwable e) {
				LoggerFactory.getLogger(SetDialogVisibleRunnable.class).error("run()", e);
			}
		}
	};

	/**
	 * Zero-sized, undecorated and placed far off screen, it cannot be seen, while its modality
	 * blocks input to the application's other windows.
	 */
	private static class BlockApplicationModalDialog extends JDialog implements WindowListener {
		private static final long serialVersionUID = 1L;
		/**
		 * Volatile because dispose may run on another thread before the thread started by open()
		 * shows the dialog.
		 */
		private volatile boolean closed;

		public BlockApplicationModalDialog(Window owner) {
			super(owner, Dialog.DEFAULT_MODALITY_TYPE);
			setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			addWindowListener(this);
			setUndecorated(true);
			setSize(0, 0);
			setLocation(-1000000, -1000000);
		}

		@Override
		public void dispose() {
			closed = true;
			super.dispose();
		}

		public void open() {
			Thread t = new Thread(new SetDialogVisibleRunnable(BlockApplicationModalDialog.this));
			t.setName("Show BlockApplicationDialog");
			t.setPriority(Thread.MAX_PRIORITY);
			t.start();
		}

		@Override
		public void windowActivated(WindowEvent e) {
		}

		@Override
		public void windowClosed(WindowEvent e) {
		}

		@Override
		public void windowClosing(WindowEvent e) {
		}

		@Override
		public void windowDeactivated(WindowEvent e) {
		}

		@Override
		public void windowDeiconified(WindowEvent e) {
		}

		@Override
		public void windowIconified(WindowEvent e) {
		}

		@Override
		public void windowOpened(WindowEvent e) {
			// If dispose ran before the window opened, the late open is undone here, so a short
			// task does not leave the blocker up.
			if (closed) {
				dispose();
			}
		}
	}
}
