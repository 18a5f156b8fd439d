/*
 * Shows download progress with two percentage bars and a wrapping step text, plus a checkmark and
 * an exit button that start hidden. The exit button closes the parent stage. ProgressBarWithText
 * overlays a percent label on a progress bar and posts every update to the JavaFX application
 * thread, so progress can be reported from worker threads.
 */
package de.fendedor.ivi.dortalio.updater.client.ui.wizard;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import net.miginfocom.layout.ConstraintParser;

public class DownloadPanel extends WizardPanel {

	protected final Label infoLabel = new Label("Updates werden heruntergeladen ...");
	protected final Label stepLabel = new Label("");
	protected final Label successLabel = new Label();
	protected final Button exitButton = new Button("Beenden");

	protected final ProgressBarWithText progressBar1 = new ProgressBarWithText();
	protected final ProgressBarWithText progressBar2 = new ProgressBarWithText();

	public DownloadPanel(ClientWindow parent) {
		super(parent);
		initComponents();

		infoLabel.setWrapText(true);
		stepLabel.setWrapText(true);
	}

	@Override
	protected void initComponents() {
		setLayoutConstraints(ConstraintParser.parseLayoutConstraint("fillx"));
		setColumnConstraints(ConstraintParser.parseColumnConstraints("15[center]15"));
		setRowConstraints(ConstraintParser.parseRowConstraints("15[center]10[center]15[center]15"));

		// Loaded from the classpath root when the panel is built.
		Image succesImage = new Image(getClass().getResourceAsStream("/checkmark.png"));
		successLabel.setGraphic(new ImageView(succesImage));
		successLabel.setVisible(false);

		exitButton.setVisible(false);

		exitButton.setOnAction(a -> {
			parent.getStage().close();
		});

		add(infoLabel, "wrap");
		add(progressBar1, "wrap, grow");
		progressBar1.setProgress(0);

		add(progressBar2, "wrap, grow");
		progressBar2.setProgress(0);

		add(stepLabel, "wrap");
		add(successLabel, "center,wrap");
		add(exitButton, "center");
	}

	public static class ProgressBarWithText extends StackPane {
		private final ProgressBar bar = new ProgressBar(0);
		private final Text text = new Text("");

		ProgressBarWithText() {
			bar.setMaxWidth(Double.MAX_VALUE);

			getChildren().add(bar);
			getChildren().add(text);
			// Leaves about 5 pixels above and below the text's height.
			bar.setMinHeight(text.getBoundsInParent().getHeight() + 10);
		}

		/**
		 * @param value progress in percent (0 - 100)
		 */
		public void setProgress(double value) {
			Platform.runLater(() -> {
				// Percent is scaled to the 0 to 1 range of ProgressBar, so 42.1 becomes 0.421.
				bar.setProgress(value / 100);
				// Below 100 the label rounds up, so 42.1 shows "43%". A value of 100 or more
				// always shows "100%", never "101%".
				if (value >= 100) text.setText("100%");
				else
					text.setText((int) Math.ceil(value) + "%");
			});
		}
	}

}
