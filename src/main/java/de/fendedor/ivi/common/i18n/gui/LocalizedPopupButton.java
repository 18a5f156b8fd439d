package de.fendedor.ivi.common.i18n.gui;

import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.swing.XPopup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * A localizable button that takes a {@link JComponent} to show on a pop up
 * frame when pressed.
 * 
 */
public class LocalizedPopupButton extends LocalizedButton implements
		XPopup.XPopupListerner, ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setPopup has run. Clicking the button, or calling showPopup, hidePopup or
	 * packPopup before then, throws a NullPointerException.
	 */
	private XPopup popup;

	/**
	 * Not used by this class; kept only for callers.
	 */
	private Object userObject;

	/**
	 * Does not create a popup; {@link #setPopup(JComponent, boolean)} needs to
	 * be called before the popup is shown.
	 * 
	 * @see LocalizedButton#LocalizedButton(LocalizedString, Icon)
	 * @param text
	 *            the text <code>txt</code> to be displayed in this component
	 * @param icon
	 *            the {@link Icon} this component represents
	 */
	protected LocalizedPopupButton(LocalizedString text, Icon icon) {
		super(text, icon);
		// The button listens to its own clicks to open the popup; subclasses must call setPopup
		// first.
		addActionListener(this);
	}

	/**
	 * @see LocalizedButton#LocalizedButton(LocalizedString, Icon)
	 * @param text
	 *            the text <code>txt</code> to be displayed in this component
	 * @param icon
	 *            the {@link Icon} this component represents
	 * @param popupContent
	 *            the popup content
	 * @param popupResizeable
	 *            whether the popup can be resized
	 */
	public LocalizedPopupButton(LocalizedString text, Icon icon,
			JComponent popupContent, boolean popupResizeable) {
		super(text, icon);
		// The popup is created before the action listener is added, so the first click already has
		// a popup to show.
		setPopup(popupContent, popupResizeable);
		addActionListener(this);
	}

	/**
	 * Returns a user object, i.e. whatever the user has set.
	 * 
	 * @return the user object the user set
	 */
	public Object getUserObject() {
		return userObject;
	}

	/**
	 * Set whatever user object you want.
	 * 
	 * @param userObject
	 *            to be set
	 */
	public void setUserObject(Object userObject) {
		this.userObject = userObject;
	}

	/**
	 * Creates a new {@link XPopup} with <code>popupContent</code> as popup
	 * content.
	 * 
	 * @see XPopup#XPopup(JComponent, JComponent, boolean)
	 * @param popupContent
	 *            to be shown
	 * @param popupResizeable
	 *            whether the popup can be resized
	 */
	protected void setPopup(JComponent popupContent, boolean popupResizeable) {
		// Replaces any earlier popup. The identity checks in popupShown and popupHidden then
		// ignore events from the old one.
		this.popup = new XPopup(this, popupContent, popupResizeable);
		this.popup.setListerner(this);
	}

	/**
	 * Needed to catch clicking the button. If the button is clicked, the popup
	 * is shown.
	 * 
	 * @param evt
	 *            the {@link ActionEvent}
	 * @see ActionListener#actionPerformed(ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		// Only clicks from this button open the popup; actions from other sources are ignored.
		if (evt.getSource() == this) {
			this.popup.show();
		}
	}

	/**
	 * Show the popup window.
	 * 
	 * @see XPopup#show()
	 */
	public void showPopup() {
		this.popup.show();
	}

	/**
	 * Hide the popup window.
	 * 
	 * @see XPopup#hide()
	 */
	public void hidePopup() {
		this.popup.hide();
	}

	/**
	 * Optimize the size of the popup window.
	 * 
	 * @see XPopup#pack()
	 */
	public void packPopup() {
		this.popup.pack();
	}

	/**
	 * Set selected when popup is shown.
	 * 
	 * @see XPopup.XPopupListerner#popupShown(XPopup)
	 * @param popup
	 *            which has been shown
	 */
	@Override
	public void popupShown(XPopup popup) {
		// The selected state mirrors whether this button's current popup is showing.
		if (this.popup == popup)
			setSelected(true);
	}

	/**
	 * Deselect when popup is hidden.
	 * 
	 * @see XPopup.XPopupListerner#popupHidden(XPopup)
	 * @param popup
	 *            which has been hidden
	 */
	@Override
	public void popupHidden(XPopup popup) {
		// Hiding the popup by any route, not only through hidePopup, clears the selection.
		if (this.popup == popup)
			setSelected(false);
	}

}
