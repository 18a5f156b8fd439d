/*
 * Marks a LocalTime editor that also supplies its scene node.
 */
package de.fendedor.ivi.common.fx.view;

import java.time.LocalTime;

public interface TimePickerNode extends ValueEditorNode<LocalTime> {

}
