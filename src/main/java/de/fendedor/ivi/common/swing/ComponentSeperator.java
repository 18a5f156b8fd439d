package de.fendedor.ivi.common.swing;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

/**
 * Zeigt eine Komponente, gefolgt von einer waagrechten Trennlinie, die den Rest der Breite füllt.
 */
public class ComponentSeperator extends JPanel {
	private static final long serialVersionUID = 1L;

	private final Component component;

	public ComponentSeperator(Component component) {
		this(component, new JSeparator());
	}

	public ComponentSeperator(Component component, JSeparator separator) {
		super(new MigLayout("insets 0, fillx", "[][grow,fill]", "[center]"));
		this.component = component;
		add(component);
		add(separator);
	}

	public Component getComponent() {
		return component;
	}
}
