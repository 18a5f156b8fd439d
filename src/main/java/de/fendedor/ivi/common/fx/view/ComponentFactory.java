package de.fendedor.ivi.common.fx.view;

import de.fendedor.ivi.common.general.i18n.LocalizedString;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

/**
 * Creates the controls of the library's panes, so the application decides their look.
 */
public interface ComponentFactory {

    Button createButton(LocalizedString text);

    /**
     * @param labelFor the control the label belongs to, or <code>null</code>
     */
    Label createLabel(LocalizedString text, Node labelFor);

    TextField createTextField();

    void applyStyleSheets(Scene scene);

}
