/*
 * Narrows an editor's node to a Control, such as the TextField of NumberField.
 */
package de.fendedor.ivi.common.fx.view;

import javafx.scene.control.Control;

public interface ValueEditorControl<T> extends ValueEditorNode<T> {

    @Override
    Control getNode();

}
