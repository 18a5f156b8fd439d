/*
 * Shows an InputDialogPane in its own window of the given size, with the factory's style sheets
 * applied to the scene, and closes that window once the pane's status becomes OK or CANCEL.
 */
package de.fendedor.ivi.common.fx.view;

import de.fendedor.ivi.common.general.i18n.LocalizedString;

import java.util.function.Consumer;

import javafx.beans.value.ObservableValue;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class InputDialogStage<T> extends Stage {

    private final Consumer<T> onOk;
    private final InputDialogPane<T> pane;

    public InputDialogStage(InputDialogPane<T> pane, LocalizedString title, int w, int h, Consumer<T> onOk, ComponentFactory componentFactory) {
        this.pane = pane;
        this.onOk = onOk;
        Scene scene = new Scene(pane, w, h);
        componentFactory.applyStyleSheets(scene);
        setTitle(title.toString());
        setScene(scene);

        pane.statusProperty().addListener(this::onStatusChanged);
    }

    private void onStatusChanged(ObservableValue<? extends InputDialogPane.Status> observable, InputDialogPane.Status oldValue, InputDialogPane.Status newValue) {
        // Only OK and CANCEL close the stage, while APPLY and OTHER leave it open. On OK, onOk
        // receives the pane's value before the window closes.
        if (newValue == InputDialogPane.Status.OK) {
            if (onOk != null) {
                onOk.accept(pane.getValue());
            }
            close();
        }
        if (newValue == InputDialogPane.Status.CANCEL) {
            close();
        }
    }

}
