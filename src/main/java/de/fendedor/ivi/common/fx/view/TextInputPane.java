/*
 * Lays out a header label across both columns, above a label and text field pair, and edits a
 * String that is simply the field's text. The initial input is shown only when it is non-null.
 */
package de.fendedor.ivi.common.fx.view;

import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.tools.NullTools;

import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import javax.annotation.Nonnull;

import org.tbee.javafx.scene.layout.MigPane;

public class TextInputPane extends MigPane implements ValueEditorNode<String> {

    @Nonnull
    private final Label headerLabel;
    @Nonnull
    private final Label inputLabel;
    @Nonnull
    private final TextField inputField;

    public TextInputPane(LocalizedString header, LocalizedString label, String input, ComponentFactory factory) {
        super("fill, wrap 2", "[r][l, grow]", "[][]");

        this.inputField = factory.createTextField();
        this.headerLabel = factory.createLabel(header, null);
        this.inputLabel = factory.createLabel(label, inputField);

        if (input != null) {
            this.inputField.setText(input);
        }


        add(headerLabel, "span, grow");
        add(inputLabel);
        add(inputField, "grow");

    }

    @Override
    public void setValue(String value) {
        inputField.setText(value);
    }

    @Override
    public String getValue() {
        return inputField.getText();
    }

    @Override
    public ObservableValue<String> valueProperty() {
        // Exposing the field's own text property means listeners, such as the invalidation
        // listener of InputDialogPane, fire on each keystroke and on each setValue call.
        return NullTools.nonNull(inputField.textProperty());

    }

    @Override
    public Node getNode() {
        return this;
    }

}
