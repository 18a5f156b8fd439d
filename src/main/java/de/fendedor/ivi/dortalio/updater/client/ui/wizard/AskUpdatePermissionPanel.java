/*
 * Asks the user whether to install available updates and lets a calling thread block until the
 * answer is yes. The window can first be shrunk to a small notification on the primary screen and
 * later restored to the bounds it had before. Accepting releases the one-count latch that
 * waitForAnswer awaits, while declining reports cancellation to the parent's controller instead.
 */
package de.fendedor.ivi.dortalio.updater.client.ui.wizard;

import java.util.concurrent.CountDownLatch;

import javafx.geometry.Rectangle2D;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.Screen;
import javafx.stage.Stage;

import net.miginfocom.layout.ConstraintParser;

public class AskUpdatePermissionPanel extends WizardPanel {

	private static final double NOTIFICATION_WIDTH = 275;
	private static final double NOTIFICATION_HEIGHT = 150;
	/**
	 * Window bounds captured at the first switch to notification size. resetLayout reads them, so
	 * setToNotificationLayout must run first.
	 */
	private Rectangle2D resetLayout;

	protected Label titleLabel = new Label("Es sind Updates verfügbar.");
	protected Label questionLabel = new Label("Möchten Sie die Updates jetzt durchführen?");

	protected Button acceptButton = new Button("Ja");
	protected Button declineButton = new Button("Nein");

	protected CountDownLatch latch;

	public AskUpdatePermissionPanel(ClientWindow parent) {
		super(parent);
		initComponents();
		latch = new CountDownLatch(1);
	}

	@Override
	protected void initComponents() {
		setLayoutConstraints(ConstraintParser.parseLayoutConstraint("fill, wrap 2, gap 5"));
		setColumnConstraints(ConstraintParser.parseColumnConstraints("[grow][]"));
		setRowConstraints(ConstraintParser.parseRowConstraints("[][][]"));

		declineButton.setOnAction((e) -> parent.getController().notifyCanceled());
		// The handler reads the latch field at click time, so the latch created after
		// initComponents in the constructor is the one counted down.
		acceptButton.setOnAction((e) -> latch.countDown());

		add(titleLabel, "spanx 2");
		add(questionLabel, "spanx 2, wrap");
		add(acceptButton, "align left");
		add(declineButton, "align right");
	}

	public void waitForAnswer() throws InterruptedException {
		// Blocks the calling thread until accept is clicked. Once the count has reached zero,
		// later calls return at once.
		latch.await();
	}

	/**
	 * shrinks the window to notification size and places it horizontally
	 * centered, a third down the primary screen
	 */
	public void setToNotificationLayout() {
		Stage stage = parent.getStage();
		// Only the first call saves bounds, so a repeated call does not overwrite them with the
		// notification size.
		if (resetLayout == null)
			resetLayout = new Rectangle2D(stage.getX(), stage.getY(), stage.getWidth(), stage.getHeight());
		stage.setWidth(NOTIFICATION_WIDTH);
		stage.setHeight(NOTIFICATION_HEIGHT);
		Rectangle2D screenSize = Screen.getPrimary().getBounds();

		// centered horizontally, 33% down
		stage.setX(screenSize.getWidth() / 2 - stage.getWidth() / 2);
		// On a 1920x1080 screen this gives x = 960 - 137.5 = 822.5 and y = 360 - 75 = 285.
		stage.setY(screenSize.getHeight() / 3 - stage.getHeight() / 2);
	}

	public void resetLayout() {
		Stage stage = parent.getStage();
		stage.setX(resetLayout.getMinX());
		stage.setY(resetLayout.getMinY());
		stage.setWidth(resetLayout.getWidth());
		stage.setHeight(resetLayout.getHeight());
	}

}
