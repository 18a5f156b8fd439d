/*
 * An editor that also supplies the node to place in a scene.
 */
package de.fendedor.ivi.common.fx.view;

import javafx.scene.Node;

public interface ValueEditorNode<T> extends ValueEditor<T> {

    Node getNode();

}
