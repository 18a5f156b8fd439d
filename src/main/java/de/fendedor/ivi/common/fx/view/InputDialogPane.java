package de.fendedor.ivi.common.fx.view;

import de.fendedor.ivi.common.general.i18n.LocalizedString;

import java.awt.HeadlessException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import javax.annotation.Nonnull;

import lang.common.MessagesCommons;

import org.controlsfx.control.PopOver;
import org.controlsfx.validation.ValidationMessage;
import org.controlsfx.validation.ValidationSupport;
import org.tbee.javafx.scene.layout.MigPane;

/**
 * A pane showing a value editor together with ok, cancel and optional apply buttons.
 *
 */
public class InputDialogPane<T> extends MigPane implements ValueEditor<T> {

    /**
     * Only when this is set does cancel() ask before discarding unapplied changes.
     */
    private boolean confirmDiscardChanges;

    /** The status of the dialog. */
    public static enum Status {

        /** The dialog was closed by clicking on the ok button. */
        OK,

        /** The dialog was closed by clicking on the cancel button. */
        CANCEL,

        /** The current input was accepted without closing the dialog. */
        APPLY,

        /** The dialog was not closed. */
        OTHER;
    }

    /**
     * The status of the dialog.
     */
    @Nonnull
    private final ObjectProperty<InputDialogPane.Status> statusProperty = new SimpleObjectProperty<>();

    /**
     * The current changed property state. This value is true if no changes have been made, otherwise false.
     */
    @Nonnull
    private final BooleanProperty appliedProperty = new SimpleBooleanProperty(true);

    /** The okay button. */
    private final Button okButton;

    /** The cancel button. */
    private final Button cancelButton;

    /** The apply button or <code>null</code> if not available. */
    private final Button applyButton;

    /** Action to set the applied flag to "false" and enable the apply button if the dialog content changed. */
    private final InvalidationListener invalidationListener;

    /**
     * The wrapped editor; value, validation and validity checks all delegate to it.
     */
    private final ValueEditor<T> beanEditor;

    /**
     * @param beanEditor
     * @param apply
     * @param componentFactory
     * @throws HeadlessException
     */
    public InputDialogPane(boolean confirmChanges, final ValueEditorNode<T> beanEditor, ComponentFactory componentFactory, boolean apply) throws HeadlessException {
        // Labels the buttons from message keys. The apply button is created only when apply is
        // true.
        this(MessagesCommons.getInstance().getLocalizedString("dlg.button.ok"), MessagesCommons.getInstance()
                .getLocalizedString("dlg.button.cancel"), apply ? MessagesCommons.getInstance().getLocalizedString("dlg.button.apply") : null, confirmChanges, beanEditor, componentFactory);
    }

    /**
     * Sets up a new input dialog pane.
     *
     * @param textOk
     *            The text of the ok button or <code>null</code> if not used.
     * @param textCancel
     *            The text of the cancel button or <code>null</code> if not used.
     * @param textApply
     *            The text of the apply button or <code>null</code> if not used.
     * @param confirmChanges
     *            Whether discarding unapplied changes must be confirmed.
     * @param beanEditor
     *            The editor shown in the pane.
     * @param componentFactory
     *            The factory used to create the buttons.
     * @throws HeadlessException
     */
    public InputDialogPane(final LocalizedString textOk, final LocalizedString textCancel, final LocalizedString textApply, boolean confirmChanges, final ValueEditorNode<T> beanEditor, ComponentFactory componentFactory) throws HeadlessException {
        // A single column: the editor row grows and the button row keeps its natural height.
        super("fill, wrap 1", "[grow]", "[grow][]");

        this.beanEditor = beanEditor;
        this.confirmDiscardChanges = confirmChanges;
        // OTHER means the dialog is still open. Applied starts true because nothing has changed
        // yet.
        statusProperty.set(Status.OTHER);
        appliedProperty.set(true);

        // Buttons are collected as apply, cancel, ok, and that is their left-to-right order in the
        // button row.
        List<Button> buttons = new ArrayList<>(3);

        if (textApply != null) {
            applyButton = componentFactory.createButton(textApply);
            // The status becomes APPLY only when apply() accepts the value; otherwise it stays as
            // it was.
            applyButton.setOnAction(e -> {
                if (apply()) {
                    appliedProperty.set(true);
                    applyButton.setDisable(true);
                    setStatus(InputDialogPane.Status.APPLY);
                }
            });
            // Starts disabled. The invalidation listener enables it on the first content change.
            applyButton.setDisable(true);
            buttons.add(applyButton);
        } else {
            applyButton = null;
        }

        if (textCancel != null) {
            cancelButton = componentFactory.createButton(textCancel);
            // CANCEL is set only after cancel() allows discarding unapplied changes.
            cancelButton.setOnAction(e -> {
                if (cancel()) {
                    setStatus(InputDialogPane.Status.CANCEL);
                }
            });
            buttons.add(cancelButton);

        } else {
            cancelButton = null;
        }

        if (textOk != null) {
           
            okButton = componentFactory.createButton(textOk);
            // OK is set only after apply() accepts the value, so a listener closing on OK never
            // sees an invalid value.
            okButton.setOnAction(e -> {
                if (apply()) {
                    setStatus(InputDialogPane.Status.OK);
                }
            });
            buttons.add(okButton);

        } else {
            okButton = null;
        }

        // Any invalidation of the editor value, including a programmatic setValue, marks the
        // content as unapplied.
        this.invalidationListener = e -> {
            // Content changed.
            appliedProperty.setValue(false);
            if (applyButton != null) {
                applyButton.setDisable(false);
            }
        };

        beanEditor.valueProperty().addListener(invalidationListener);

        add(beanEditor.getNode(), "grow, span");
        if (!buttons.isEmpty()) {

            StringBuilder columnConstrains = new StringBuilder(24);
            for (int i = 0; i < buttons.size(); i++) {
                // All button columns share size group 1, so the buttons get equal widths. For
                // example, three buttons give "[sg 1][sg 1][sg 1]".
                columnConstrains.append("[sg 1]");
            }
            MigPane buttonPane = new MigPane("", columnConstrains.toString());

            buttonPane.add(buttons.get(0), "grow");
            for (int i = 1; i < buttons.size(); i++) {
                buttonPane.add(buttons.get(i), "grow");
            }
            // Spans the row and aligns the buttons to the right.
            add(buttonPane, "span, r");

        }

        // Bind Enter to ok Button
        addEventFilter(KeyEvent.KEY_PRESSED, this::onKeyPressed);

    }

    /**
     * Registered as a filter, so Enter is consumed before child controls see it. With no ok
     * button, Enter is simply swallowed.
     */
    private void onKeyPressed(KeyEvent e) {
        if (e.getCode() == KeyCode.ENTER) {
            e.consume();
            if (okButton != null) {
                okButton.fire();
            }
        }

    }

    /**
     * Validates the current value. If it is invalid, the first error is shown next to its target.
     *
     * @return <code>true</code> if the value may be accepted
     */
    protected boolean apply() {
        // A valid editor is accepted at once, without consulting its error messages.
        if (beanEditor.isValueValid()) {
            return true;
        }

        ValidationSupport validation = beanEditor.getValidationSupport();
        if (validation != null) {
            // An invalid result that has no error messages is still accepted.
            Collection<ValidationMessage> errors = validation.getValidationResult().getErrors();
            if (errors.isEmpty()) {
                return true;
            }

            // Only the first error is shown. Its target gets focus and an auto-hiding popover with
            // the message.
            ValidationMessage message = errors.iterator().next();

            message.getTarget().requestFocus();

            PopOver popOver = new PopOver(new Label(message.getText()));
            popOver.setAutoHide(true);
            popOver.show(message.getTarget());

        }

        // Reached after an error was shown, or when the editor reports invalid but has no
        // ValidationSupport.
        return false;

    }

    /**
     * The events in case that the cancel button was hit.
     */
    protected boolean cancel() {
        // Returns true when closing may proceed. The user is asked only if changes are unapplied
        // and confirmation was requested.
        if (!appliedProperty.get() && confirmDiscardChanges) {
            String question = MessagesCommons.getInstance().getString("dlg.saveChanges.question");
            String title = MessagesCommons.getInstance().getString("dlg.saveChanges.titel");

            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle(title);
            alert.setHeaderText(title);
            alert.setContentText(question);

            Optional<ButtonType> result = alert.showAndWait();
            if (result.get() == ButtonType.OK) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    public Status getStatus() {
        return statusProperty.get();
    }

    /**
     * A property fires change listeners only when the value differs. Setting APPLY twice in a row
     * notifies only once.
     */
    public void setStatus(Status status) {
        this.statusProperty.set(status);
    }

    public ObjectProperty<Status> statusProperty() {
        return statusProperty;
    }

    /**
     * Simulates a mouse click on the ok button.
     */
    protected void simulateOkButton() {
        // Requires the ok button. It is null when textOk was null.
        okButton.fire();
    }

    /**
     * Simulates a mouse click on the apply button.
     */
    protected void simulateApplyButton() {
        applyButton.fire();
    }

    /**
     * Simulates a mouse click on the cancel button.
     */
    protected void simulateCancelButton() {
        cancelButton.fire();
    }

    /**
     * @return okButton
     */
    protected Button getOkButton() {
        return this.okButton;
    }

    /**
     * @return cancelButton
     */
    protected Button getCancelButton() {
        return this.cancelButton;
    }

    /**
     * @return applyButton
     */
    protected Button getApplyButton() {
        return this.applyButton;
    }

    @Override
    public T getValue() {
        return beanEditor.getValue();
    }

    @Override
    public void setValue(T value) {
        this.beanEditor.setValue(value);
    }

    @Override
    public ObservableValue<T> valueProperty() {
        return this.beanEditor.valueProperty();
    }

    @Override
    public ValidationSupport getValidationSupport() {
        return this.beanEditor.getValidationSupport();
    }

    @Override
    public boolean isValueValid() {
        return this.beanEditor.isValueValid();
    }

}
