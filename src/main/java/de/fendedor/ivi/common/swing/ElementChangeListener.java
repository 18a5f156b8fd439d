/*
 * Funnels change events from many kinds of Swing components and models into one callback
 * interface. A single inner object implements every listener type, and each register method
 * attaches it. Every event it receives goes through informChangeListeners, which sets the changed
 * flag and forwards the event and its source to all added listeners. Instances can be chained,
 * because one ElementChangeListener can register its inner object on another. The flag is only
 * ever set to true internally; callers clear it through setInhaltGeändert.
 */
package de.fendedor.ivi.common.swing;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeModel;

/**
 * Fasst die Änderungs-Events verschiedener Swing-Komponenten zusammen und leitet sie an die registrierten Listener weiter.
 * 
 */
public class ElementChangeListener {
	private final List<ElementChangeListenerListener> liseners = new ArrayList<ElementChangeListenerListener>();
	private final ListernerImpls impls = new ListernerImpls();
	/**
	 * True once any event has arrived since the last setInhaltGeändert(false).
	 */
	private boolean inhaltGeändert;

	public void addListener(ElementChangeListenerListener l) {
		liseners.add( l );
	}

	/**
	 * The flag is set before notifying, so a listener that reads isInhaltGeändert already sees
	 * true.
	 */
	private void informChangeListeners(Object event, Object source) {
		setInhaltGeändert(true);
		for( ElementChangeListenerListener l : liseners ) {
			l.informChange( event, source );
		}
	}

	/**
	 * Makes this instance receive everything that l forwards, so l's events also reach this
	 * instance's listeners.
	 */
	public void registerForChangeEvents(ElementChangeListener l) {
		l.addListener( impls );
	}

	/**
	 * The checks run in this order, so a type matching several branches uses the first one. A
	 * JTextComponent is watched through its current document only, so a document replaced later is
	 * not tracked. Unsupported types are only reported on standard error.
	 */
	public void registerForChangeEvents(Object c) {
		if( c instanceof AbstractButton ) {
			((AbstractButton) c).addItemListener( impls );
		} else if( c instanceof JComboBox<?> ) {
			((JComboBox<?>) c).addItemListener( impls );
		} else if( c instanceof JList ) {
			((JList<?>) c).addListSelectionListener( impls );
		} else if( c instanceof JTextComponent ) {
			((JTextComponent) c).getDocument().addDocumentListener( impls );
		} else if( c instanceof JSpinner ) {
			((JSpinner) c).addChangeListener( impls );
		} else if( c instanceof JTable ) {
			((JTable) c).getSelectionModel().addListSelectionListener( impls );
		} else if( c instanceof XTimeField ) {
			((XTimeField) c).addTimeListener( impls );
		} else if( c instanceof JSlider ) {
			((JSlider) c).getModel().addChangeListener( impls );
		} else {
			System.err.println( "Komponente '" + c.getClass().getName() + "' nicht unterstützt, um auf Änderungen zu reagieren (de.fendedor.ivi.common.swing.InputDialog)!");
		}
	}

	public void registerForTreeModelChangeEvents(TreeModel treeModel) {
		treeModel.addTreeModelListener( impls );
	}

	public void registerForListModelChangeEvents(ListModel listModel) {
		listModel.addListDataListener( impls );
	}

	/**
	 * All these getters return the same shared object, so a listener added by hand behaves like
	 * one attached by a register method.
	 */
	public ChangeListener getChangeListener() {
		return impls;
	}

	public DocumentListener getDocumentListener() {
		return impls;
	}

	public ItemListener getItemListener() {
		return impls;
	}

	public ListSelectionListener getListSelectionListener() {
		return impls;
	}

	public XTimeField.TimeListener getTimeListener() {
		return impls;
	}

	public ElementChangeListenerListener getElementChangeListenerListener() {
		return impls;
	}
	
	public TreeModelListener getTreeModelListener(){
		return impls;
	}
	
	public ListDataListener getListDataListener(){
		return impls;
	}

	/**
	 * Every callback forwards unchanged; document events report the document rather than the text
	 * component as their source.
	 */
	private class ListernerImpls implements DocumentListener, ItemListener, ListSelectionListener, ChangeListener, XTimeField.TimeListener, ElementChangeListenerListener, TreeModelListener, ListDataListener {
		@Override
		public void itemStateChanged(ItemEvent e) {
			informChangeListeners( e, e.getSource() );
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			informChangeListeners( e, e.getDocument() );
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			informChangeListeners( e, e.getDocument() );
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			informChangeListeners( e, e.getDocument() );
		}

		@Override
		public void valueChanged(ListSelectionEvent e) {
			informChangeListeners( e, e.getSource() );
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			informChangeListeners( e, e.getSource() );
		}

		@Override
		public void timeChanged(XTimeField.TimeChangeEvent e) {
			informChangeListeners( e, e.getSource() );
		}

		/**
		 * Events from a chained ElementChangeListener keep their original event and source.
		 */
		@Override
		public void informChange(Object event, Object source) {
			informChangeListeners( event, source );
		}

		@Override
		public void treeNodesInserted(TreeModelEvent e) {
			informChangeListeners( e, e.getSource() );
		}

		@Override
		public void treeNodesRemoved(TreeModelEvent e) {
			informChangeListeners( e, e.getSource() );
		}

		@Override
		public void treeStructureChanged(TreeModelEvent e) {
			informChangeListeners( e, e.getSource() );			
		}

		@Override
		public void treeNodesChanged(TreeModelEvent e) {
			informChangeListeners( e, e.getSource() );
		}

		@Override
		public void intervalAdded(ListDataEvent e) {
			informChangeListeners( e, e.getSource() );			
		}

		@Override
		public void intervalRemoved(ListDataEvent e) {
			informChangeListeners( e, e.getSource() );			
		}

		@Override
		public void contentsChanged(ListDataEvent e) {
			informChangeListeners( e, e.getSource() );			
		}
	}
	/**
	 * Receives the raw Swing event and its source, so the implementation must inspect the event
	 * type itself.
	 */
	public interface ElementChangeListenerListener {
		public void informChange(Object event, Object source);
	}
	
	public void setInhaltGeändert(boolean inhaltGeändert) {
		this.inhaltGeändert = inhaltGeändert;
	}
	
	public boolean isInhaltGeändert() {
		return inhaltGeändert;
	}
}
