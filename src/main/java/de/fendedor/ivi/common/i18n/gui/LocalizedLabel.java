package de.fendedor.ivi.common.i18n.gui;

import de.fendedor.ivi.common.general.i18n.LocaleChangedListener;
import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.swing.JXLabelMultiLineHtml;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * A localizable {@link JXLabelMultiLineHtml}. Clicking the label focuses the
 * component it belongs to and clicks it if it is a button.
 * 
 * @see JXLabelMultiLineHtml
 * 
 */
public class LocalizedLabel extends JXLabelMultiLineHtml implements
		LocaleChangedListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Null while the text was set as a plain string; locale changes then leave the text alone.
	 */
	private LocalizedString localizedText;

	/**
	 * Null while the tool tip was set as a plain string.
	 */
	private LocalizedString localizedToolTip;

	/**
	 * May be null, in which case a click on the label does nothing extra. The click listeners read
	 * this field at click time, so setForComponent takes effect on the next click.
	 */
	private JComponent forComponent;

	/**
	 * @see JXLabelMultiLineHtml#JXLabelMultiLineHtml()
	 */
	public LocalizedLabel() {
		// This constructor registers no LocalizedString; the label follows locale changes only
		// after setText(LocalizedString).
		super();
		// Every constructor adds its own copy of this listener. A click moves focus to the
		// labelled component and, for a button, clicks it, as a click on the button itself would.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (forComponent != null) {
					// Focus is requested before doClick so the component owns focus when its
					// action runs.
					forComponent.requestFocus();
					if (forComponent instanceof AbstractButton)
						((AbstractButton) forComponent).doClick();
				}
				super.mouseClicked(e);
			}
		});
	}

	/**
	 * @see JXLabelMultiLineHtml#JXLabelMultiLineHtml(String, Icon, int)
	 * @param text
	 *            the {@link LocalizedString} this label represents
	 * @param icon
	 *            the {@link Icon} this label represents
	 * @param horizontalAlignment
	 *            the horizontal alignment of <code>icon</code> and
	 *            <code>text</code>
	 */
	public LocalizedLabel(LocalizedString text, Icon icon,
			int horizontalAlignment) {
		// The null check is inline because the call to super must come first; the listener is
		// added after it.
		super(text == null ? null : text.toString(), icon, horizontalAlignment);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (forComponent != null) {
					forComponent.requestFocus();
					if (forComponent instanceof AbstractButton)
						((AbstractButton) forComponent).doClick();
				}
				super.mouseClicked(e);
			}
		});
		init(text);
	}

	/**
	 * @see JXLabelMultiLineHtml#JXLabelMultiLineHtml(String, int)
	 * @param text
	 *            the {@link LocalizedString} this label represents
	 * @param horizontalAlignment
	 *            one of the following constants defined in SwingConstants:
	 *            LEFT, CENTER, RIGHT, LEADING or TRAILING.
	 */
	public LocalizedLabel(LocalizedString text, int horizontalAlignment) {
		super(text == null ? null : text.toString(), horizontalAlignment);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (forComponent != null) {
					forComponent.requestFocus();
					if (forComponent instanceof AbstractButton)
						((AbstractButton) forComponent).doClick();
				}
				super.mouseClicked(e);
			}
		});
		init(text);
	}

	/**
	 * @see JXLabelMultiLineHtml#JXLabelMultiLineHtml(String)
	 * @param text
	 *            the {@link LocalizedString} this label represents
	 */
	public LocalizedLabel(LocalizedString text) {
		super(text == null ? null : text.toString());
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (forComponent != null) {
					forComponent.requestFocus();
					if (forComponent instanceof AbstractButton)
						((AbstractButton) forComponent).doClick();
				}
				super.mouseClicked(e);
			}
		});
		init(text);
	}

	/**
	 * @see JXLabelMultiLineHtml#JXLabelMultiLineHtml(String)
	 * @param text
	 *            the {@link LocalizedString} this label represents
	 * @param forComponent
	 *            the {@link JComponent} this label belongs to
	 */
	public LocalizedLabel(LocalizedString text, JComponent forComponent) {
		super(text == null ? null : text.toString());
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Qualified with LocalizedLabel.this because the constructor parameter of the same
				// name would otherwise be captured. That would fix the target at construction and
				// ignore setForComponent.
				if (LocalizedLabel.this.forComponent != null) {
					LocalizedLabel.this.forComponent.requestFocus();
					if (LocalizedLabel.this.forComponent instanceof AbstractButton)
						((AbstractButton) LocalizedLabel.this.forComponent).doClick();
				}
				super.mouseClicked(e);
			}
		});
		// Set after the listener is added, which is harmless because the listener reads the field
		// only when clicked.
		this.forComponent = forComponent;
		init(text);
	}

	/**
	 * @see JXLabelMultiLineHtml#JXLabelMultiLineHtml(String, boolean)
	 * @param text
	 *            the {@link LocalizedString} this label represents
	 * @param htmlForNewLines
	 *            truth value whether the text showen should contain HTML
	 */
	public LocalizedLabel(LocalizedString text, boolean htmlForNewLines) {
		super(text == null ? null : text.toString(), htmlForNewLines);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (forComponent != null) {
					forComponent.requestFocus();
					if (forComponent instanceof AbstractButton)
						((AbstractButton) forComponent).doClick();
				}
				super.mouseClicked(e);
			}
		});
		init(text);
	}

	private void init(LocalizedString text) {
		this.localizedText = text;
		if (this.localizedText != null)
			this.localizedText.registerListener(this);
	}

	private void initToolTip(LocalizedString toolTip) {
		this.localizedToolTip = toolTip;
		if (this.localizedToolTip != null)
			this.localizedToolTip.registerListener(this);
	}

	/**
	 * Needed when a {@link JComponent} is added after the label is created.
	 * 
	 * @param component
	 *            that is labeled with this {@code LocalizedLabel}
	 */
	public void setForComponent(JComponent component) {
		// Replaces any component given in the constructor; null turns the click forwarding off.
		this.forComponent = component;
	}

	/**
	 * Reacts to locale changes by setting the new text and tool tip of this
	 * label.
	 * 
	 * @see LocaleChangedListener#localeChanged(Locale)
	 * @param loc
	 *            the new {@link Locale}
	 */
	@Override
	public void localeChanged(Locale loc) {
		// Goes to the super setters, because the overrides below would clear the localized fields
		// and stop further updates.
		if (localizedText != null)
			super.setText(localizedText.toString());
		if (localizedToolTip != null)
			super.setToolTipText(localizedToolTip.toString());
	}

	/**
	 * Removes the current {@link LocalizedString} instances and uses
	 * {@code super.setText(...)}.
	 * 
	 * @param text
	 *            the text <code>txt</code> to be displayed in this label
	 * @see JXLabelMultiLineHtml#setText(String)
	 */
	@Override
	public void setText(String text) {
		// After this, locale changes no longer overwrite the text.
		localizedText = null;
		super.setText(text);
	}

	/**
	 * Removes the current {@link LocalizedString} instances and uses
	 * {@code super.setToolTipText(...)}.
	 * 
	 * @param text
	 *            the tool tip text to be displayed for this label
	 * @see JXLabelMultiLineHtml#setToolTipText(String)
	 */
	@Override
	public void setToolTipText(String text) {
		// After this, locale changes no longer overwrite the tool tip.
		localizedToolTip = null;
		super.setToolTipText(text);
	}

	/**
	 * Sets a new {@link LocalizedString} instance, uses {@code setText(...)} of
	 * the parent class.
	 * 
	 * @param text
	 *            the new {@link LocalizedString}
	 * @see JXLabelMultiLineHtml#setText(String)
	 */
	public void setText(LocalizedString text) {
		// The string is registered before the current translation is shown.
		init(text);
		super.setText(text == null ? null : text.toString());
	}

	/**
	 * Sets a new {@link LocalizedString} instance, uses
	 * {@code setToolTipText(...)} of the parent class.
	 * 
	 * @param text
	 *            the new {@link LocalizedString}
	 * @see JXLabelMultiLineHtml#setToolTipText(String)
	 */
	public void setToolTipText(LocalizedString text) {
		initToolTip(text);
		super.setToolTipText(text == null ? null : text.toString());
	}

}
