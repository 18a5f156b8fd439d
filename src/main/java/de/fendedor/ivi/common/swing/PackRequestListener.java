/*
 * Callback interface through which a source component requests a pack.
 */
package de.fendedor.ivi.common.swing;

import java.awt.Component;

public interface PackRequestListener {
	public void packRequested(Component source);
}
