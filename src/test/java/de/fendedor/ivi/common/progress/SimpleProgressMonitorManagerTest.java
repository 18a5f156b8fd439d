/*
 * Checks how SimpleProgressMonitorManager combines child monitors of ten steps each: the joined
 * descriptions of running children, a weighted progress, the description of the first unfinished
 * child, cancelling, and the case with no children.
 */
package de.fendedor.ivi.common.progress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.general.i18n.SimpleLocalizedString;

import org.junit.jupiter.api.Test;

class SimpleProgressMonitorManagerTest {

	/**
	 * Builds a ten-step monitor with a fixed description; step 0 is not started and step 10 is
	 * finished.
	 */
	private static SimpleProgressMonitor monitor(String description, long currentStep) {
		SimpleProgressMonitor m = new SimpleProgressMonitor() {
			@Override
			public LocalizedString getDescription() {
				return new SimpleLocalizedString(description);
			}
		};
		m.setSteps(10);
		m.setCurrentStep(currentStep);
		return m;
	}

	@Test
	void joinsTheDescriptionsOfTheRunningSteps() {
		SimpleProgressMonitorManager manager = new SimpleProgressMonitorManager();
		manager.addProgress(monitor("Laden", 5));
		manager.addProgress(monitor("Warten", 0));
		manager.addProgress(monitor("Fertig", 10));
		manager.addProgress(monitor("Speichern", 2), 3);

		// Only started and unfinished children are named, so Warten at step 0 and Fertig at step
		// 10 are left out.
		assertEquals("Laden, Speichern", manager.getCurrentStepDescription().toString());
		// Each child's progress is on a 0 to 1000 scale, so 5 of 10 steps gives 500; the child
		// added with weight 3 counts three times, giving (500 + 0 + 1000 + 600) / 6 = 350.
		assertEquals((500 + 0 + 1000 + 3 * 200) / 6, manager.getProgress());
	}

	@Test
	void describesTheFirstUnfinishedChildAndCancelsAllChildren() {
		SimpleProgressMonitorManager manager = new SimpleProgressMonitorManager();
		SimpleProgressMonitor done = monitor("Laden", 10);
		SimpleProgressMonitor running = monitor("Rechnen", 1);
		manager.addProgress(done);
		manager.addProgress(running);
		manager.addProgress(monitor("Speichern", 0));
		// The finished Laden is skipped, so the first unfinished child, Rechnen, is described.
		assertEquals("Rechnen", manager.getDescription().toString());
		assertFalse(manager.isFinished());

		running.setCurrentStep(10);
		assertEquals("Speichern", manager.getDescription().toString());
		manager.cancel();
		// cancel passes on to every child, finished or not.
		assertTrue(manager.isCanceled() && done.isCancel() && running.isCancel());
		// A manager built with a fixed description returns it even with no children.
		assertEquals("fest", new SimpleProgressMonitorManager(new SimpleLocalizedString("fest")).getDescription().toString());
	}

	@Test
	void reportsNoProgressBeforeAChildIsAdded() {
		// With no children the progress is 0.
		assertEquals(0, new SimpleProgressMonitorManager().getProgress());
	}
}
