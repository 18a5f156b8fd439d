package de.fendedor.ivi.common.swing;

import java.awt.Component;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.AbstractButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Enables the components while the button is selected, or while it is not selected when invers is
 * set.
 */
public class EnableOnSelectedListerner implements ChangeListener {
	private final boolean invers;
	private final Collection<Component> components;

	/**
	 * @param invers Invertiert selektion
	 * @param initialUpdate Initiales Update anhand von initialUpdate
	 * @param components Komponenten, die geändert werden
	 */
	public EnableOnSelectedListerner(boolean invers, AbstractButton initialUpdate, Component... components) {
		this( invers, initialUpdate, Arrays.asList(components) );
	}

	/**
	 * @param invers Invertiert selektion
	 * @param initialUpdate Initiales Update anhand von initialUpdate
	 * @param components Komponenten, die geändert werden
	 */
	public EnableOnSelectedListerner(boolean invers, AbstractButton initialUpdate, Collection<Component> components) {	
		this.components = components;
		this.invers = invers;
		// With a null button nothing is registered. The caller must add this listener to a button,
		// and the components keep their state until its first change.
		if(initialUpdate != null) {
			initialUpdate.addChangeListener( this );
			update( initialUpdate );
		}
	}

	public void update(AbstractButton source) {
		boolean f = source.isSelected();
		if(invers) {
			f = !f;
		}
		for(Component c : components) {
			c.setEnabled( f );
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		Object source = e.getSource();
		// ChangeEvents from anything other than a button are ignored. Buttons also fire on
		// rollover and press, which only reapplies the same state.
		if(source instanceof AbstractButton) {
			update( (AbstractButton)source );
		}
	}
}
